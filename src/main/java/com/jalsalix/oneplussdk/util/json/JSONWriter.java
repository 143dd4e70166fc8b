package com.jalsalix.oneplussdk.util.json;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes JSON text to a Writer as it is built: object(), key(..), value(..), endObject(), with
 * arrays the same way. mode is 'i' before anything is written, 'o' inside an object waiting for a
 * key, 'k' after a key, 'a' inside an array and 'd' once the outermost value is complete.
 */
public class JSONWriter {

    protected char mode;

    protected Writer writer;

    /**
     * The modes to return to when the open objects and arrays end.
     */
    private final Deque<Character> outerModes = new ArrayDeque<Character>();

    /**
     * True when the next array element or object key needs a separating comma.
     */
    private boolean comma;

    public JSONWriter(Writer writer) {
        this.mode = 'i';
        this.writer = writer;
    }

    public JSONWriter object() throws JSONException {
        return begin('o', '{');
    }

    public JSONWriter endObject() throws JSONException {
        return end('o', '}');
    }

    public JSONWriter array() throws JSONException {
        return begin('a', '[');
    }

    public JSONWriter endArray() throws JSONException {
        return end('a', ']');
    }

    public JSONWriter key(String key) throws JSONException {
        if (mode != 'o' || key == null) {
            throw new JSONException("Misplaced key.");
        }
        write((comma ? "," : "") + JSONObject.quote(key) + ":");
        mode = 'k';
        return this;
    }

    /**
     * Numbers and booleans are written as they are, anything else as a quoted string.
     */
    public JSONWriter value(Object value) throws JSONException {
        if (value instanceof Number) {
            return append(JSONObject.numberToString((Number) value));
        }
        return append(value instanceof Boolean ? value.toString() : JSONObject.quote(String.valueOf(value)));
    }

    private JSONWriter begin(char newMode, char bracket) throws JSONException {
        append(String.valueOf(bracket));
        outerModes.push(mode);
        mode = newMode;
        comma = false;
        return this;
    }

    private JSONWriter end(char expectedMode, char bracket) throws JSONException {
        if (mode != expectedMode) {
            throw new JSONException("Misplaced end.");
        }
        write(String.valueOf(bracket));
        mode = outerModes.pop();
        comma = true;
        return this;
    }

    protected JSONWriter append(String text) throws JSONException {
        if (mode == 'o' || mode == 'd') {
            throw new JSONException("Value out of sequence.");
        }
        write((comma && mode == 'a' ? "," : "") + text);
        if (mode == 'k') {
            mode = 'o';
        } else if (mode == 'i') {
            mode = 'd';
        }
        comma = true;
        return this;
    }

    private void write(String text) throws JSONException {
        try {
            writer.write(text);
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
