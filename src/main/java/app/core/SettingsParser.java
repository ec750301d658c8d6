/*
 * Parses a settings JSON object by choosing a transform from its settings_version field and
 * running it against the stored JsonContext. Version 3 uses SettingsTransformV3. Any other version
 * logs a message and falls back to DefaultSettingsTransform. A new transform is created on each
 * call.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsParser {

    private final JsonContext settingsStore;

    SettingsParser(JsonContext settingsStore) {
        this.settingsStore = settingsStore;
    }

    private static JsonParser2 transformFor(int jsonVersion) {
        switch (jsonVersion) {
            case 3:
                return new SettingsTransformV3();
            default:
                Logger.getLogger().d("Could not determine SettingsJsonTransform for settings version "
                        + jsonVersion + ". Using default settings values.");
                return new DefaultSettingsTransform();
        }
    }

    public JsonResult parseSettings(JSONObject json) throws JSONException {
        // getInt throws JSONException when settings_version is missing or not a number.
        return transformFor(json.getInt("settings_version"))
                .parse(settingsStore, json);
    }
}
