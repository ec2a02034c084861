/*
 * Turns text into lower-case hex of its UTF-8 bytes and back, optionally XORing each byte with a
 * repeating static key. The four public methods are thin wrappers over toHex and fromHex with the
 * mix flag off or on. init replaces the shared key, so text encrypted under one key decrypts
 * correctly only after the same init.
 */
package com.velsavio.angerofstick2;

/**
 * The game server's text encodings. Every form is lower-case hex of UTF-8 bytes, so it stands in
 * a URL unescaped and never holds "_" or "#", the separators of the server's lists.
 * encode / readUTF carry plain text; encrypt / decrypt also mix the bytes with a key.
 */
public class HURLEncoder
{
    private static final String HEX = "0123456789abcdef";
    private static byte[] key = new byte[]{0};

    public static void init() throws java.io.UnsupportedEncodingException
    {
        key = "active_stick".getBytes("UTF-8");
    }

    public static String encode(String text)
    {
        return toHex(text, false);
    }

    public static String readUTF(String hex)
    {
        return fromHex(hex, false);
    }

    public static String encrypt(String text)
    {
        return toHex(text, true);
    }

    public static String decrypt(String hex)
    {
        return fromHex(hex, true);
    }

    private static String toHex(String text, boolean mix)
    {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i < bytes.length;i++)
        {
            // Key byte i mod key length is used, so the key repeats over long text; & 0xff turns
            // the signed byte into 0..255, e.g. byte -17 becomes 239 and is written as "ef".
            int b = (mix ? bytes[i] ^ key[i % key.length] : bytes[i]) & 0xff;
            sb.append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xf));
        }
        return sb.toString();
    }

    private static String fromHex(String hex, boolean mix)
    {
        // Two hex digits make one byte, so an odd length can't be split and is rejected; a pair
        // that isn't hex makes parseInt throw NumberFormatException.
        if(hex.length() % 2 != 0)
        {
            throw new IllegalArgumentException("odd length: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for(int i = 0;i < bytes.length;i++)
        {
            int b = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            // XOR with the same key byte at the same index undoes the mixing done in toHex.
            bytes[i] = (byte)(mix ? b ^ key[i % key.length] : b);
        }
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }
}
