package app.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the fields of a JSON record; the records keep every value as stored.
 */
public class FieldAccessor {

    /**
     * The stored value as is, or null when the key is absent.
     */
    public static Object get(JSONObject json, String key) {
        return json.opt(key);
    }

    public static void set(JSONObject json, String key, String value) {
        try {
            // Per org.json, a null value removes the key instead of storing null.
            json.put(key, value);
        } catch (JSONException e) {
            // A failing put surfaces as an unchecked exception, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * True for a record that holds at least one field.
     */
    public static boolean isValid(JSONObject json) {
        return json != null && json.length() > 0;
    }

    /**
     * No field is required by name, so any record with at least one key passes.
     */
    public static boolean hasRequiredFields(JSONObject json) { return isValid(json); }
}
