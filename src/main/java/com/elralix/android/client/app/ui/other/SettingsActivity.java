/*
 * Shows the app's preference screen with an AppCompat toolbar, themed from the stored app theme,
 * and keeps the API URL and sorting summaries in step with their values. The lazily created
 * AppCompatDelegate must receive lifecycle calls in order: view factory and onCreate before
 * super.onCreate, then onPostCreate, onStop and onDestroy. A shared-preference listener is
 * registered in onStart and removed in onStop, so summaries refresh only while the screen is
 * visible. An API URL change also sets result code 100 for the caller, and tapping the version row
 * copies the version text to the clipboard.
 */
package com.elralix.android.client.app.ui.other;

import com.elralix.android.client.app.storage.PreferenceStorage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.elralix.xgps.client.app.R;

import java.text.MessageFormat;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  private AppCompatDelegate appCompatDelegate;

  /**
   * Returns quietly when no clipboard service is available, so no toast is shown; the clip has an
   * empty label.
   */
  private void copyToClipboard(String text) {
    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    if (clipboard == null) {
      return;
    }

    ClipData clip = ClipData.newPlainText("", text);
    clipboard.setPrimaryClip(clip);

    showCopiedMessage();
  }

  /**
   * Created on first use and then reused, so every forwarded lifecycle call reaches the same
   * delegate; the second argument passes no callback.
   */
  private AppCompatDelegate getDelegate() {
    if (appCompatDelegate == null) {
      appCompatDelegate = AppCompatDelegate.create(this, null);
    }
    return appCompatDelegate;
  }

  private void setToolbar(Toolbar toolbar) {
    getDelegate().setSupportActionBar(toolbar);
  }

  /**
   * Goes through the delegate, since PreferenceActivity itself has no support action bar.
   */
  public ActionBar getSupportActionBar() {
    return getDelegate().getSupportActionBar();
  }

  public void showCopiedMessage() {
    Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
  }

  /**
   * Does nothing when the api_url preference is missing or is not a text preference.
   */
  protected void updateApiUrlSummary() {
    Preference apiUrlPreference = findPreference("api_url");
    if (apiUrlPreference == null) {
      return;
    }
    if (apiUrlPreference instanceof EditTextPreference) {
      final String value = ((EditTextPreference) apiUrlPreference).getText();
      final int format;
      // A blank value picks the default format and anything else picks the custom one. Both
      // receive the raw value as argument {0}; for example, a value of three spaces still uses the
      // default format.
      if (value.trim().isEmpty()) {
        format = R.string.settings_api_url_default;
      } else {
        format = R.string.settings_api_url_custom;
      }
      // MessageFormat treats single quotes in the resource text as quoting, so the string
      // resources must follow that syntax.
      apiUrlPreference.setSummary(MessageFormat.format(getResources().getString(format), value));
    }
  }

  protected void updateSortingSummary() {
    Preference sortingPreference = findPreference("sorting_pref");
    if (sortingPreference == null) {
      return;
    }
    if (sortingPreference instanceof ListPreference) {
      // Shows the label of the selected entry, not its stored value.
      sortingPreference.setSummary(((ListPreference) sortingPreference).getEntry());
    }
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void onCreate(Bundle savedInstanceState) {

    // A non-empty theme name maps to a style named theme_ plus that name. An unknown name yields
    // id 0, and the default theme stays. This runs before any view is created so the style takes
    // effect.
    String theme = new PreferenceStorage(this).sessionManager.getAppTheme();
    if (!theme.isEmpty()) {
      int styleId = getResources().getIdentifier("theme_" + theme, "style", getPackageName());
      if (styleId != 0) {
        getTheme().applyStyle(styleId, true);
      }
    }

    // The delegate must install its view factory and run onCreate before super.onCreate, so that
    // it inflates the AppCompat widgets.
    getDelegate().installViewFactory();
    getDelegate().onCreate(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Uses the overridden setContentView below, so the delegate places the layout.
    setContentView(R.layout.activity_settings);

    Toolbar toolbar = findViewById(R.id.toolbar);
    // Up and home buttons are enabled only when the layout contains a toolbar.
    if (toolbar != null) {
      setToolbar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    //noinspection deprecation
    addPreferencesFromResource(R.xml.preferences_notification);
    // Summaries are filled once here because the listener reacts only to later changes.
    updateApiUrlSummary();
    updateSortingSummary();

    // The app notification settings screen exists from API 26 on; below that the preference keeps
    // its default behaviour.
    if (Build.VERSION.SDK_INT >= 26) {
      Preference notifPreference = findPreference("notification_screen");

      Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
      intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

      // With an intent set, a tap on this preference opens the system notification settings for
      // this package.
      notifPreference.setIntent(intent);
    }

    Preference versionPreference = findPreference("version");
    // The same text is shown as the summary and copied on tap.
    final String version = "2.10.4 (98)";
    versionPreference.setSummary(version);

    versionPreference.setOnPreferenceClickListener(
        preference -> {
          copyToClipboard(version);
          // Returning true marks the click as handled.
          return true;
        });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The delegate is torn down after the activity's own onDestroy.
    getDelegate().onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up button simply closes this screen.
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    getDelegate().onPostCreate(savedInstanceState);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if ("api_url".equals(key)) {
      updateApiUrlSummary();
      // Result 100 tells the caller that the API URL was edited; each further edit sets it again.
      setResult(100);
    } else if ("sorting_pref".equals(key)) {
      updateSortingSummary();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered while visible and removed again in onStop, so no listener outlives the visible
    // screen.
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    // The delegate's onStop runs after the activity's own and before the listener is removed.
    getDelegate().onStop();
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Replaces PreferenceActivity's content handling so that the layout is placed by the delegate.
    getDelegate().setContentView(layoutResID);
  }
}
