/*
 * Typed wrapper around the app's default SharedPreferences. Each getter reads one key with a fixed
 * default, and each setter writes one key, mostly with apply so the write finishes in the
 * background. Map settings and the tracker filter are stored as JSON through
 * JsonHelper.storageMapper. Session data and the app logo go through an AppSettingsStore built
 * from the same context. getApiUrl combines two stored URLs with a built-in fallback, and
 * buildAppLogoUrl builds on it.
 */
package com.elralix.android.client.app.storage;

import android.preference.PreferenceManager;

import app.core.AppSettingsStore;
import app.core.DisplayFormatter;
import app.core.JsonHelper;
import app.core.Logger;
import android.text.TextUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.elralix.android.client.app.entity.dealer.PaasMapSettings;
import com.elralix.android.client.app.entity.tracker.ConnectionStatus;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.commons.map.MapType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PreferenceStorage {

    private final Context context;

    /**
     * Created once per instance from the same context; setSessionHash calls clearSession on it
     * when the hash becomes empty or null.
     */
    public final AppSettingsStore sessionManager;

    public PreferenceStorage(Context context) {
        this.context = context;
        sessionManager = new AppSettingsStore(context);
    }

    public boolean isVibrateEnabled() {
        // Vibration defaults to on until a choice is stored under settings_notifications_vibrate.
        boolean def = true;
        return getPreferences().getBoolean("settings_notifications_vibrate", def);
    }

    /**
     * Writes an empty string rather than removing the key; getApiUrl treats an empty value and a
     * missing one the same way and moves on to the next fallback.
     */
    public void clearHostApiUrl() {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putString("host_api_url", "")
                .apply();
    }

    public void setLastMessage(String message) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putString("lastMessage", message)
                .apply();
    }

    public void setAccountTimeZone(String timeZone) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putString("accountTimeZone", timeZone)
                .apply();
    }

    /**
     * Stored exactly as given; trimming and the http prefix are applied only on read, in
     * getStoredApiUrl.
     */
    public void setApiUrl(String url) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putString("api_url", url)
                .apply();
    }

    public void setEmployeesSort(int sort) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putInt("EMPLOYEES_SORT", sort)
                .apply();
    }

    public void setFollowEnabled(boolean isFollowEnabled) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putBoolean("IS_FOLLOW_ENABLED", isFollowEnabled)
                .apply();
    }

    public void setHostApiUrl(String url) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putString("host_api_url", url)
                .apply();
    }

    /**
     * Null input is ignored, and if serialisation fails the error is logged and nothing is
     * written, so the previous value stays.
     */
    public void saveMapSettings(MapSettings settings) {
        if (settings == null) return;
        try {
            SharedPreferences prefs = getPreferences();
            prefs.edit()
                    .putString("mapSettings", JsonHelper.storageMapper.writeValueAsString(settings))
                    .apply();
        } catch (JsonProcessingException e) {
            Logger.error(e);
        }
    }

    /**
     * Overwrites any earlier selection; getSelectedTrackerId returns -1 when no id was ever
     * stored.
     */
    public void setSelectedTrackerId(int id) {
        SharedPreferences preferences = getPreferences();
        preferences.edit()
                .putInt("selectedTrackerId", id)
                .apply();
    }

    public void setServiceConfig(String serviceConfig) {
        SharedPreferences prefs = getPreferences();
        // Unlike the other setters this one uses commit, which writes to disk before returning, so
        // the value is persisted once the call ends.
        prefs.edit()
                .putString("serviceConfig", serviceConfig)
                .commit();
    }

    public void setSessionHash(String sessionHash) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putString("sessionHash", sessionHash)
                .apply();
        // TextUtils.isEmpty is true for both null and "", so either value also ends the session in
        // AppSettingsStore, after the preference write has been queued.
        if (TextUtils.isEmpty(sessionHash)) sessionManager.clearSession();
    }

    public void setTrackSettingsCluster(boolean isEnabled) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putBoolean("TRACK_SETTINGS_CLUSTER", isEnabled)
                .apply();

    }

    public void setTrackSettingsFilter(boolean isEnabled) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putBoolean("TRACK_SETTINGS_FILTER", isEnabled)
                .apply();
    }

    public void setTrackSettingsLbs(boolean isEnabled) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putBoolean("TRACK_SETTINGS_LBS", isEnabled)
                .apply();
    }

    public void setLabelsEnabled(boolean isEnabled) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putBoolean("labels_enable", isEnabled)
                .apply();
    }

    public void setTrackSettingsSplit(boolean isEnabled) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putBoolean("TRACK_SETTINGS_SPLIT", isEnabled)
                .apply();
    }

    /**
     * Null or empty input removes the key instead of storing "[]", so getTrackerFilter then
     * returns a new empty list; otherwise the list is stored as a JSON array.
     */
    public void saveTrackerFilter(List connectionStatuses) {
        SharedPreferences prefs = getPreferences();
        if (connectionStatuses == null || connectionStatuses.isEmpty()) {
            prefs.edit()
                    .remove("TRACKER_FILTER")
                    .apply();
        } else {
            try {
                prefs.edit()
                        .putString("TRACKER_FILTER",
                                JsonHelper.storageMapper.writeValueAsString(
                                        connectionStatuses
                                )
                        )
                        .apply();
            } catch (JsonProcessingException e) {
                Logger.error(e);
            }
        }
    }

    public void setMapTrackerType(int mapTrackerType) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putInt("mapTrackerType", mapTrackerType)
                .apply();
    }

    public void setUserLogin(String login) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putString("user_login", login)
                .apply();
    }

    /**
     * Returns null without a logo; otherwise the result is "<api url>/<logo>".
     */
    public String buildAppLogoUrl() {
        // The logo name comes from AppSettingsStore, not from these preferences, while the prefix
        // comes from getApiUrl and follows its fallback order.
        String logo = sessionManager.getAppLogo();
        if (TextUtils.isEmpty(logo)) return null;
        else return getApiUrl() + "/" + logo;
    }

    /**
     * Seeds the map position from dealer settings only once: after any saveMapSettings call the
     * key exists and server values are ignored. It starts from getMapSettings, which here always
     * yields the built-in default because the key is absent, so an unset server zoom keeps the
     * default zoom of 15.
     */
    public void updateMapSettingsFromPaas(PaasMapSettings mapSettings) {
        if (hasMapSettings()) return;
        // Both lat and lng are needed; if either is missing nothing is saved, and hasMapSettings
        // stays false.
        if (mapSettings.getLocation() != null && mapSettings.getLocation().getLat() != null
                && mapSettings.getLocation().getLng() != null) {
            MapSettings settings = getMapSettings();
            settings.lat = mapSettings.getLocation().getLat();
            settings.lng = mapSettings.getLocation().getLng();
            if (mapSettings.getZoom() != null) settings.zoom = mapSettings.getZoom().intValue();
            saveMapSettings(settings);
        }
    }

    public String getAccountTimeZone() {
        SharedPreferences prefs = getPreferences();
        return prefs.getString("accountTimeZone", null);
    }

    /**
     * Fallback order is the stored api_url, then host_api_url, then the built-in default, each
     * used only when non-empty. Only api_url passes through trim and ensureHttpPrefix;
     * host_api_url is returned exactly as stored.
     */
    public String getApiUrl() {
        String apiUrl = getStoredApiUrl();
        if (!apiUrl.isEmpty()) return apiUrl;
        apiUrl = getHostApiUrl();
        if (!apiUrl.isEmpty()) return apiUrl;
        return "http://saas.tracking.example/api-v2";
    }

    public String getStoredApiUrl() {
        SharedPreferences prefs = getPreferences();
        // The value is trimmed before ensureHttpPrefix, so spaces stored around a URL are dropped.
        return DisplayFormatter.ensureHttpPrefix(prefs.getString("api_url", "").trim());
    }

    public int getEmployeesSort() {
        SharedPreferences prefs = getPreferences();
        return prefs.getInt("EMPLOYEES_SORT", 0);
    }

    public String getHostApiUrl() {
        SharedPreferences prefs = getPreferences();
        return prefs.getString("host_api_url", "");
    }

    public String getLastMessage() {
        SharedPreferences prefs = getPreferences();
        return prefs.getString("lastMessage", "");
    }

    public String getAppLogo() {
        return sessionManager.getAppLogo();
    }

    public MapSettings getMapSettings() {
        SharedPreferences prefs = getPreferences();
        String ms = prefs.getString("mapSettings", "");
        // With no stored value, a fresh default MapSettings with the google map type and zoom 15
        // is returned. A stored value that fails to parse gives null, so callers must handle null.
        if (ms.isEmpty()) return new MapSettings(37.951114, -122.3444286, 15f, MapType.google, false);
        try {
            //noinspection UnnecessaryLocalVariable
            MapSettings mapSettings = JsonHelper.storageMapper.readValue(ms, MapSettings.class);
            return mapSettings;
        } catch (IOException e) {
            Logger.error(e);
            return null;
        }
    }

    public String getNotificationRingtone() {
        SharedPreferences prefs = getPreferences();
        // The fallback is the system's default notification sound URI, so the push service plays a
        // sound unless a blank value is stored.
        String def = "content://settings/system/notification_sound";
        return prefs.getString("settings_notifications_ringtone", def);
    }

    /**
     * Looked up on every call rather than cached. All accessors here share the context's default
     * preferences file, which the push service also writes to directly.
     */
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getSelectedTrackerId() {
        SharedPreferences sp = getPreferences();
        return sp.getInt("selectedTrackerId", -1);
    }

    public String getServiceConfig() {
        SharedPreferences prefs = getPreferences();
        return prefs.getString("serviceConfig", "");
    }


    public String getSessionHash() {
        SharedPreferences prefs = getPreferences();
        return prefs.getString("sessionHash", "");
    }

    public String getSortingPref() {
        SharedPreferences prefs = getPreferences();
        String def = "by_default";
        return prefs.getString("sorting_pref", def);
    }

    /**
     * Three outcomes: no key gives a new empty list, valid JSON gives a list of ConnectionStatus,
     * and unparseable JSON is logged and gives null. The raw List type leaves checking the element
     * type to callers.
     */
    public List getTrackerFilter() {
        SharedPreferences prefs = getPreferences();
        String tf = prefs.getString("TRACKER_FILTER", "");
        if (tf.isEmpty()) return new ArrayList<Object>();
        try {
            return JsonHelper.storageMapper.readValue(tf,
                    new TypeReference<List<ConnectionStatus>>() {
                    }
            );
        } catch (IOException e) {
            Logger.error(e);
            return null;
        }
    }

    public int getMapTrackerType() {
        SharedPreferences prefs = getPreferences();
        return prefs.getInt("mapTrackerType", 0);
    }

    public String getUserLogin() {
        SharedPreferences prefs = getPreferences();
        return prefs.getString("user_login", "");
    }

    /**
     * Uses contains, so a stored value counts even if it would fail to parse in getMapSettings.
     */
    public boolean hasMapSettings() {
        SharedPreferences prefs = getPreferences();
        return prefs.contains("mapSettings");
    }

    public boolean isFollowEnabled() {
        SharedPreferences prefs = getPreferences();
        return prefs.getBoolean("IS_FOLLOW_ENABLED", false);
    }

    /**
     * Labels and the four track settings default to true, and follow mode defaults to false, until
     * a setter stores a value.
     */
    public boolean isLabelsEnabled() {
        SharedPreferences prefs = getPreferences();
        return prefs.getBoolean("labels_enable", true);
    }

    public boolean isTrackSettingsCluster() {
        SharedPreferences prefs = getPreferences();
        return prefs.getBoolean("TRACK_SETTINGS_CLUSTER", true);
    }

    public boolean isTrackSettingsFilter() {
        SharedPreferences prefs = getPreferences();
        return prefs.getBoolean("TRACK_SETTINGS_FILTER", true);
    }

    public boolean isTrackSettingsLbs() {
        SharedPreferences prefs = getPreferences();
        return prefs.getBoolean("TRACK_SETTINGS_LBS", true);
    }

    public boolean isTrackSettingsSplit() {
        SharedPreferences prefs = getPreferences();
        return prefs.getBoolean("TRACK_SETTINGS_SPLIT", true);
    }
}
