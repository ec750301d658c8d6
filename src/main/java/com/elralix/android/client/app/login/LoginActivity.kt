/*
 * Hosts the login screens. onCreate applies a stored theme and, on first creation only, places a
 * LoginFragment under the tag "login", passing it two boolean flags copied from the intent.
 * Sign-up and password-restore fragments go into the same content container under the tags
 * "signup" and "restore". One shared progress dialog is reference-counted through pendingRequests.
 * A successful login starts LaunchActivity and finishes this activity with RESULT_OK.
 */
package com.elralix.android.client.app.login

import common.AppSettings
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Window
import com.elralix.android.client.app.LaunchActivity
import com.elralix.android.client.app.activity.BaseActivity
import com.elralix.xgps.client.app.R

class LoginActivity : BaseActivity(), ProgressHandler, BackStackHandler, LoginHandler, LoginFragment.Listener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private var progressDialog: ProgressDialog? = null
    /**
     * Number of showProgress(true) calls not yet matched by hideProgress. For example, two shows
     * and one hide leave it at 1 with the dialog still open.
     */
    private var pendingRequests: Int = 0
    private var destroyed: Boolean = false

    /**
     * Looked up by the same "login" tag used in onCreate.
     */
    val loginFragment: LoginFragment?
        get() = this.F().c("login") as LoginFragment?

    fun notifySettingsChanged() {
        loginFragment?.onSettingsChanged()
    }

    @Synchronized
    override fun showProgress(visibility: Boolean) {
        // showProgress(false) does nothing; the dialog is only hidden through hideProgress.
        if (visibility) {
            pendingRequests++
            if (progressDialog == null) {
                // The dialog is indeterminate and cannot be cancelled, so only hideProgress or
                // onDestroy removes it.
                progressDialog = ProgressDialog.show(this, null,
                        getString(R.string.loading_progress_dialog_text), true, false)
            } else {
                progressDialog?.show()
            }
        }
    }

    override fun popBackStack() {
        F().j()
    }

    override fun isDestroyed() = destroyed

    @Synchronized
    override fun hideProgress() {
        // An extra hide while the count is zero leaves it at zero instead of making it negative.
        if (pendingRequests > 0) {
            pendingRequests--
        }
        if (pendingRequests == 0 && progressDialog != null) {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
            progressDialog = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A stored name such as "dark" is resolved to the style resource "theme_dark". An empty
        // name, or an id of 0 when no such style exists, keeps the default theme.
        val themeName = AppSettings(this).theme.get()
        if (themeName.isNotEmpty()) {
            val themeId = resources.getIdentifier("theme_$themeName", "style",
                    packageName)
            if (themeId != 0) {
                this.theme.applyStyle(themeId, true)
            }
        }

        // Window features must be requested before any content is added; the fragment is added
        // below this line.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Skipped when state is being restored, so a recreated activity does not add a second
        // login fragment.
        if (savedInstanceState == null) {
            val fragment = LoginFragment()

            val fragmentArgs = Bundle()
            if (intent != null && intent.extras != null) {
                // A missing extra reads as false.
                fragmentArgs.putBoolean("SETTINGS_CHANGED", intent.extras!!.getBoolean("SETTINGS_CHANGED"))
            }
            if (intent != null && intent.extras != null) {
                fragmentArgs.putBoolean("SETTINGS_APPLIED", intent.extras!!.getBoolean("SETTINGS_APPLIED"))
            }
            fragment.arguments = fragmentArgs

            F().a()
                    .b(android.R.id.content, fragment, "login")
                    .g()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog regardless of pendingRequests, since no later hideProgress can
        // reach this instance.
        progressDialog?.dismiss()
        destroyed = true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only SETTINGS_CHANGED is acted on for a new intent; SETTINGS_APPLIED is read only in
        // onCreate.
        intent?.extras?.let {
            if (it.getBoolean("SETTINGS_CHANGED")) {
                notifySettingsChanged()
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?,
                                           key: String?) {
        // Only a change to "appTheme" triggers recreate(), which runs onCreate again and applies
        // the new theme.
        if ("appTheme" == key) {
            recreate()
        }
    }

    override fun onLoginSuccess() {
        // The result is set before finish() so that the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        val intent = Intent(this, LaunchActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun showSignUp(username: String, password: String) {
        F().a()
                .m(android.R.id.content, SignUpFragment.getInstance(username, password), "signup")
                .f(null)
                .g()
    }

    override fun showRestore() {
        F().a()
                .m(android.R.id.content, RestorePasswordFragment(), "restore")
                .f(null)
                .g()
    }
}
