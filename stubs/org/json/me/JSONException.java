package org.json.me;

/**
 * Replacement for the Java ME JSON library's exception, which no registry serves.
 */
public class JSONException extends Exception {
    public JSONException(String message) {
        super(message);
    }
}
