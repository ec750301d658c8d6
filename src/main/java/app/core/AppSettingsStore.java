/*
 * Stores app configuration in the default shared preferences and reads it back with fallback
 * defaults. Each accessor fetches the preferences again and uses one fixed key. Setters write with
 * apply(), so the in-memory value changes at once and the disk write happens in the background.
 * applySettings is the bulk entry point: it copies a PaasSettings object field by field and turns
 * null strings into empty strings. It clears the logo timestamp only when the logo changes, and
 * writes the theme only when it differs.
 */
package app.core;

import android.preference.PreferenceManager;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.SharedPreferences;

import com.elralix.android.client.app.api.AppType;
import com.elralix.android.client.app.entity.dealer.PaasSettings;
import com.elralix.android.client.app.entity.user.GisPackage;

import java.util.Set;

public final class AppSettingsStore {
    private final Context context;

    public AppSettingsStore(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.context = ctx;
    }

    public final void setElralixLabel(boolean value) {
        getPreferences().edit().putBoolean("elralixLabel", value).apply();
    }

    public final void setPrivacyPolicyLink(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPreferences().edit().putString("privacyPolicyLink", value).apply();
    }

    public final void setTermsOfUse(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPreferences().edit().putString("termsOfUse", value).apply();
    }

    public final void setUiDomain(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPreferences().edit().putString("uiDomain", value).apply();
    }

    public final void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        Intrinsics.checkNotNullParameter(onSharedPreferenceChangeListener, "listener");
        getPreferences().registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public final String getAppTheme() {
        String string = getPreferences().getString("appTheme", "");
        return string != null ? string : "";
    }

    /**
     * Has no null fallback, unlike the other string getters; an absent key gives the empty-string
     * default.
     */
    public final String getAppLogo() {
        return getPreferences().getString("appLogo", "");
    }

    /**
     * FSM is chosen only when the stored feature set contains the exact string "fsm"; an empty or
     * absent set gives DEFAULT.
     */
    public final AppType getAppType() {
        return getPaasFeatures().contains("fsm") ? AppType.FSM : AppType.DEFAULT;
    }

    public final int getDealerId() {
        // 0 is returned when no dealer id has been stored.
        return getPreferences().getInt("dealerId", 0);
    }

    public final String getDemoLogin() {
        String string = getPreferences().getString("demoLogin", "");
        return string != null ? string : "";
    }

    public final String getDemoPass() {
        String string = getPreferences().getString("demoPass", "");
        return string != null ? string : "";
    }

    public final Set getPaasFeatures() {
        // An absent key yields an empty set; a stored set comes straight from SharedPreferences,
        // whose returned sets must not be modified by the caller.
        Set<String> stringSet = getPreferences().getStringSet("paasFeatures", SetsKt.emptySet());
        return stringSet == null ? SetsKt.emptySet() : stringSet;
    }

    public final String getLogoLastModified() {
        return getPreferences().getString("logoLastModified", "");
    }

    public final boolean isElralixLabel() {
        return getPreferences().getBoolean("elralixLabel", false);
    }

    /**
     * Every accessor goes through this lookup, so all of them read and write the app's single
     * default preferences file.
     */
    public final SharedPreferences getPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        Intrinsics.checkNotNullExpressionValue(preferences, "getDefaultSharedPreferences(ctx)");
        return preferences;
    }

    public final String getPrivacyPolicyLink() {
        String string = getPreferences().getString("privacyPolicyLink", "");
        return string != null ? string : "";
    }

    public final String getTermsOfUse() {
        String string = getPreferences().getString("termsOfUse", "");
        return string != null ? string : "";
    }

    public final String getUiDomain() {
        String string = getPreferences().getString("uiDomain", "");
        return string != null ? string : "";
    }

    public final boolean isAllowRegister() {
        return getPreferences().getBoolean("allowRegister", false);
    }

    /**
     * Only the privacy policy link and terms of use are blanked; the domain, demo credentials,
     * logo and theme keep their stored values.
     */
    public final void clearSession() {
        Logger.log("session hash cleared");
        setPrivacyPolicyLink("");
        setTermsOfUse("");
    }

    /**
     * Null strings are replaced by "" before storing because the string setters reject null
     * parameters.
     */
    public final void applySettings(PaasSettings paasSettings) {
        Intrinsics.checkNotNullParameter(paasSettings, "settings");
        String privacyPolicyLink = paasSettings.privacyPolicyLink;
        String fallback = "";
        if (privacyPolicyLink != null) {
            Intrinsics.checkNotNullExpressionValue(privacyPolicyLink, "settings.privacyPolicyLink");
        } else {
            privacyPolicyLink = fallback;
        }
        setPrivacyPolicyLink(privacyPolicyLink);
        String tos = paasSettings.tos;
        if (tos != null) {
            Intrinsics.checkNotNullExpressionValue(tos, "settings.tos");
        } else {
            tos = fallback;
        }
        setTermsOfUse(tos);
        String domain = paasSettings.domain;
        if (domain != null) {
            Intrinsics.checkNotNullExpressionValue(domain, "settings.domain");
        } else {
            domain = fallback;
        }
        setUiDomain(domain);
        String demoLogin = paasSettings.demoLogin;
        if (demoLogin != null) {
            Intrinsics.checkNotNullExpressionValue(demoLogin, "settings.demoLogin");
        } else {
            demoLogin = fallback;
        }
        setDemoLogin(demoLogin);
        String demoPassword = paasSettings.demoPassword;
        if (demoPassword != null) {
            Intrinsics.checkNotNullExpressionValue(demoPassword, "settings.demoPassword");
        } else {
            demoPassword = fallback;
        }
        setDemoPass(demoPassword);
        setAllowRegister(paasSettings.allowRegistration);
        setGisPackage(paasSettings.gisPackage);
        // The comparison is case-sensitive (ignoreCase false), so a stored "a.png" and a new
        // "b.png" reset the timestamp, while identical strings keep it.
        if (!StringsKt.equals(getAppLogo(), paasSettings.appLogo, false)) {
            setLogoLastModified("");
        }
        // A null logo is passed through as it is; for SharedPreferences, putting null is the same
        // as removing the key.
        setAppLogo(paasSettings.appLogo);
        String appTheme = getAppTheme();
        String appColorTheme = paasSettings.appColorTheme;
        // A null incoming theme compares as "", and nothing is written when it matches the stored
        // theme.
        if (!appTheme.equals(appColorTheme == null ? fallback : appColorTheme)) {
            String newTheme = paasSettings.appColorTheme;
            // fallback is reused here as the new theme value, so a null theme is stored as "".
            if (newTheme != null) {
                fallback = newTheme;
            }
            setAppTheme(fallback);
        }
        setElralixLabel(paasSettings.elralixLabel);
    }

    public final void setAllowRegister(boolean value) {
        getPreferences().edit().putBoolean("allowRegister", value).apply();
    }

    public final void setAppTheme(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPreferences().edit().putString("appTheme", value).apply();
    }

    public final void setAppLogo(String value) {
        getPreferences().edit().putString("appLogo", value).apply();
    }

    public final void setDealerId(int value) {
        getPreferences().edit().putInt("dealerId", value).apply();
    }

    public final void setDemoLogin(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPreferences().edit().putString("demoLogin", value).apply();
    }

    public final void setDemoPass(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPreferences().edit().putString("demoPass", value).apply();
    }

    public final void setPaasFeatures(Set value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPreferences().edit().putStringSet("paasFeatures", value).apply();
    }

    /**
     * A null package removes the key instead of writing it; otherwise the package's toString()
     * form is stored.
     */
    public final void setGisPackage(GisPackage gisPackage) {
        if (gisPackage != null) {
            getPreferences().edit().putString("gisPackage", gisPackage.toString()).apply();
        } else {
            getPreferences().edit().remove("gisPackage").apply();
        }
    }

    public final void setLogoLastModified(String value) {
        getPreferences().edit().putString("logoLastModified", value).apply();
    }
}
