/*
 * Opens a stream to the URL, decodes the bytes into a bitmap and closes the stream on every path;
 * an I/O failure prints its stack trace and returns null instead of throwing.
 */
package com.velsavio.angerofstick2;

/**
 * Downloads the server's images.
 */
public class BitCreator
{
    /** The image at url, or null when it can't be downloaded or decoded. */
    public android.graphics.Bitmap getBitMap(String url)
    {
        // Declared outside the try so the finally block can close whatever stream was opened, even
        // when decoding fails.
        java.io.InputStream in = null;
        try
        {
            in = new java.net.URL(url).openStream();
            return android.graphics.BitmapFactory.decodeStream(in);
        }
        catch(java.io.IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(java.io.IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
