/*
 * Base for JSON-backed models, with null-tolerant readers and a reflective toString.
 */
package app.ui;

import org.json.JSONObject;

/**
 * Base of the pay module's models. A missing or null key reads as "" (or false).
 */
public class BaseModel {

    protected String readString(JSONObject json, String key) {
        // isNull also covers a missing key, so both a JSON null and an absent key give "" rather
        // than the text "null".
        return json.isNull(key) ? "" : json.optString(key);
    }

    protected boolean readFlag(JSONObject json, String key) {
        return json.optBoolean(key);
    }

    @Override
    public String toString() {
        try {
            return ReflectionDumper.dumpFields(this);
        } catch (Exception e) {
            // Falls back to Object's identity string when the reflective dump throws.
            return super.toString();
        }
    }
}
