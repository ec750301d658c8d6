/*
 * Hosts the login flow in the window's content area. onCreate applies a saved theme and adds the
 * login fragment; the signup and restore screens replace it on the back stack, so Back returns to
 * login. The fragments report back through the listener methods: a successful login starts the
 * launch screen and closes this activity, and a successful restore pops one back-stack entry.
 * showLoading and hideProgress share a counter, so one progress dialog stays up until every show
 * has been matched by a hide. A theme preference change recreates the activity, and a new intent
 * flagged with settings changes is forwarded to the login fragment.
 */
package com.elralix.android.client.app.ui.login

class LoginActivity :
    app.core.ThemedActivity(),
    app.core.LoadingView,
    app.core.OnLoginSuccessListener,
    app.core.OnLoginHelpSuccessListener,
    app.core.LoginFragment.LoginFragmentListener,
    android.content.SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created on the first spinner request and reused after that. It is cleared again when the
     * loading count drops to zero.
     */
    private var progressDialog: android.app.ProgressDialog? = null
    /**
     * Number of outstanding spinner requests. It never goes below zero because hideProgress only
     * decrements a positive count.
     */
    private var loadingCount = 0
    /**
     * Set in onDestroy and returned by isDestroyed in place of the platform's own flag.
     */
    private var destroyed = false

    override fun onLoginSuccess() {
        // RESULT_OK reaches a caller that started this activity for a result. The finish call
        // below then closes the login screen, so Back from the launch screen does not return here.
        setResult(android.app.Activity.RESULT_OK)
        startActivity(
            android.content.Intent(this, com.elralix.android.client.app.ui.LaunchActivity::class.java)
        )
        finish()
    }

    override fun onSignupRequested(username: String, password: String) {
        // The credentials entered so far are handed to the signup fragment, and addToBackStack
        // lets Back bring the login fragment back.
        supportFragmentManager.beginTransaction().replace(
            android.R.id.content, app.core.SignupFragment.newInstance(
                username,
                password
            ), "signup"
        )
            .addToBackStack(null)
            .commit()
    }

    override fun onRestoreRequested() {
        supportFragmentManager.beginTransaction().replace(
            android.R.id.content,
            app.core.LoginHelpFragment(),
            "restore"
        )
            .addToBackStack(null)
            .commit()
    }

    @Synchronized
    override fun showLoading(showSpinner: Boolean) {
        // A false argument does nothing, because hiding goes through hideProgress. Example: two
        // calls with true and then one hideProgress leave the count at 1, and the dialog stays
        // visible.
        if (showSpinner) {
            loadingCount++
            if (progressDialog == null) {
                // The two trailing booleans make the dialog indeterminate and not cancelable, so
                // the user cannot dismiss it while work is running.
                progressDialog = android.app.ProgressDialog.show(
                    this, null,
                    getString(com.elralix.xgps.client.app.R.string.loading_progress_dialog_text), true, false
                )
            } else {
                progressDialog?.show()
            }
        }
    }

    override fun onLoginHelpSuccess() {
        // Pops the top back-stack entry, which after onRestoreRequested is the restore fragment,
        // and shows the fragment beneath it.
        supportFragmentManager.popBackStackImmediate()
    }

    override fun isDestroyed(): Boolean {
        return destroyed
    }

    @Synchronized
    override fun hideProgress() {
        if (loadingCount > 0) {
            loadingCount--
        }
        // The dialog is dismissed only on the last matching hide. Setting the field to null makes
        // the next showLoading build a new dialog.
        if (loadingCount == 0 && progressDialog != null) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    val loginFragment: app.core.LoginFragment?
        get() {
            // Finds the fragment by the "login" tag given in onCreate, and yields null when no
            // fragment has that tag.
            return supportFragmentManager.findFragmentByTag("login") as app.core.LoginFragment?
        }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(com.elralix.xgps.client.app.R.bool.lockLandscape)) {
            this.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val factory =
            com.elralix.android.client.app.storage.PreferenceStorage(this)
        val sessionManager = factory.sessionManager
        val themeName: String = sessionManager.getAppTheme()
        // An empty name keeps the default theme. Otherwise the style "theme_<name>" is looked up
        // by name and applied only if it exists, since an id of 0 means it was not found.
        if (themeName.isNotEmpty()) {
            val themeId: Int =
                resources.getIdentifier("theme_$themeName", "style", packageName)
            if (themeId != 0) {
                theme.applyStyle(themeId, true)
            }
        }
        // A window feature must be requested before any content is attached to the window.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        // On recreation the fragment manager restores the existing login fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            val fragment = app.core.LoginFragment()
            val fragmentArgs: android.os.Bundle? = android.os.Bundle()
            var intent: android.content.Intent? =
                getIntent()
            // Each flag is copied only when the launching intent has extras, and a missing key
            // reads as false.
            if (intent != null && intent.extras != null) {
                fragmentArgs?.putBoolean(
                    "SETTINGS_CHANGED", intent.extras?.getBoolean(
                        "SETTINGS_CHANGED"
                    ) == true
                )
            }
            intent = getIntent()
            if (intent != null && intent.extras != null) {
                fragmentArgs?.putBoolean(
                    "SETTINGS_APPLIED",
                    intent.extras?.getBoolean(
                        "SETTINGS_APPLIED"
                    ) == true
                )
            }
            fragment.arguments = fragmentArgs
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, "login")
                .commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        progressDialog?.dismiss()
        destroyed = true
    }

    override fun onNewIntent(newIntent: android.content.Intent?) {
        super.onNewIntent(newIntent)
        // Only SETTINGS_CHANGED is acted on here; a SETTINGS_APPLIED flag in a new intent is
        // ignored.
        if (newIntent != null && newIntent.extras != null) {
            if (newIntent.extras?.getBoolean("SETTINGS_CHANGED") == true) {
                refreshLoginFragment()
            }
        }
    }

    override fun onSharedPreferenceChanged(
        prefs: android.content.SharedPreferences?,
        key: String?
    ) {
        // Any other key is ignored. recreate rebuilds the activity, so onCreate reads and applies
        // the theme again.
        if ("appTheme" == key) {
            recreate()
        }
    }

    fun refreshLoginFragment() {
        loginFragment?.showSettingsChanged()
    }
}
