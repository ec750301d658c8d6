package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares parsing of a JSONObject with a context into a JsonResult, which may throw
 * JSONException.
 */
interface JsonParser2 {
    JsonResult parse(JsonContext context, JSONObject json) throws JSONException;
}
