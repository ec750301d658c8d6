/*
 * Base activity that sets the layout's toolbar as the action bar once creation is done. It styles
 * the toolbar flat or shows an up button, depending on DeviceUtils. The home item is mapped to
 * back navigation, and two permission dialogs are offered: one opens the app's system settings,
 * one shows a rationale.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elralix.xgps.client.app.R;

public abstract class ThemedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs in onPostCreate, after the subclass's onCreate has finished, so a content view
        // set there is in place and the toolbar can be found.
        setupToolbar();
    }

    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // A layout without an R.id.toolbar view skips all toolbar setup.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // In flat mode the shadow is hidden and the coloured separator shown, each only if the
            // layout has it. The title and background are recoloured, and no up button is enabled.
            if (DeviceUtils.useFlatToolbar(this)) {
                View toolbarShadow = findViewById(R.id.toolbarShadow);
                View topColoredSeparator = findViewById(R.id.topColoredSeparator);
                if (toolbarShadow != null)
                    toolbarShadow.setVisibility(View.GONE);
                if (topColoredSeparator != null)
                    topColoredSeparator.setVisibility(View.VISIBLE);
                toolbar.setTitleTextColor(ThemeUtils.getTitleTextColor(this));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.window_background));
            } else {
                // getSupportActionBar is not null here because setSupportActionBar was just called
                // with the toolbar.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
    }

    /**
     * A permanently denied permission can only be granted in the app's system settings, so the
     * message offers to open them.
     */
    public void showPermissionRequiredMessage(int messageId) {
        // The settings button builds a package URI for this app, so the system opens its details
        // page. Cancel only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(R.string.settings, (dialog, which) -> startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A denial that may still be asked again: the rationale dialog tells the user why the permission is asked. */
    public void handlePermissionDenied() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_rationale)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home item goes back through onBackPressed. Any other item falls
            // through to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
