/*
 * Base class for the app's activities. onCreate builds the preference storage, applies the
 * orientation lock and any stored theme, then creates the API client. onStart gives the stored
 * session hash to that client and either restarts at LaunchActivity or calls the subclass's
 * navigateToLogin. The class holds one progress dialog and one error dialog and closes them on
 * pause and destroy. restartToLaunch clears the stored hash and starts a fresh task.
 */
package app.core

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.response.SuccessResponse
import com.elralix.android.client.app.api.user.LogoutRequest
import com.elralix.android.client.app.storage.PreferenceStorage
import com.elralix.android.client.app.ui.LaunchActivity
import com.elralix.android.client.app.ui.MapActivity
import com.elralix.xgps.client.app.R
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseActivity : ThemedActivity(),
                              LoadingView,
                              SharedPreferences.OnSharedPreferenceChangeListener,
                              EasyPermissions.PermissionCallbacks {


    lateinit var preferenceStorage: PreferenceStorage
        protected set
    /**
     * Created at the end of onCreate, so onStart, onStop and logout can rely on it; subclasses can
     * read it but not replace it.
     */
    lateinit var api: ApiClient
        private set

    @JvmField
    protected var progressDialog: ProgressDialog? = null

    /**
     * While this is non-null, showErrorDialog builds no second dialog; only onDestroy sets it back
     * to null.
     */
    private var confirmDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        preferenceStorage = PreferenceStorage(this)

        applyOrientationLock()

        // A stored name such as "dark" is looked up as the style "theme_dark". getIdentifier
        // returns 0 when no such style exists, and the theme is then left unchanged.
        val themeName = preferenceStorage.sessionManager.appTheme
        if (themeName.length > 0) {
            val styleId = resources.getIdentifier("theme_$themeName", "style", packageName)
            if (styleId != 0) {
                // The force flag is true, so the style's attributes replace ones already set in
                // the theme.
                theme.applyStyle(styleId, true)
            }
        }

        api = ApiClientImpl(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (confirmDialog != null) {
            confirmDialog!!.dismiss()
            confirmDialog = null
        }
    }

    override fun onPause() {
        super.onPause()
        // No progress dialog stays up while the activity is out of the foreground.
        hideProgress()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing this makes EasyPermissions report back through onPermissionsGranted and
        // onPermissionsDenied, which are empty here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if ("appTheme" == key) {
            // A change to the appTheme key restarts the task at MapActivity.
            openMap()
        }
    }

    override fun onStart() {
        super.onStart()

        val hash = preferenceStorage.sessionHash

        // The hash goes to the client before the branch, even when it is empty. An empty hash
        // sends the user to LaunchActivity; otherwise the subclass decides what to do.
        api.setSession(hash)
        if (StringHelper.isEmpty(hash)) {
            restartToLaunch()
        } else {
            navigateToLogin()
        }
    }

    override fun onStop() {
        super.onStop()
        api.cancelRequests()
    }

    /**
     * This method, hideProgress and showProgressDialog all lock the activity, so their updates to
     * progressDialog never interleave.
     */
    @Synchronized
    override fun showLoading(indeterminate: Boolean) {
        showProgressDialog(indeterminate, R.string.loading_progress_dialog_text)
    }

    override fun onPermissionsGranted(requestCode: Int, list: List<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

    @Synchronized
    override fun hideProgress() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    @Synchronized
    fun showProgressDialog(indeterminate: Boolean, textResId: Int) {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        if (indeterminate) {
            progressDialog = ProgressDialog.show(this, null, getString(textResId), true, false)
        }
    }

    protected abstract fun navigateToLogin()

    protected open fun openMap() {
        val intent = Intent(this, MapActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the task and leaves
        // MapActivity as its only one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    open fun applyOrientationLock() {
        if (resources.getBoolean(R.bool.lockLandscape)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    fun hideKeyboard() {
        val focusView = currentFocus
        if (focusView != null) {
            // With no focused view nothing happens. Otherwise focus is cleared and the keyboard is
            // hidden using that view's window token.
            focusView.clearFocus()
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(focusView.windowToken, 0)
        }
    }

    private val viewCache = HashMap<Int, View>()

    /** A view of the layout by id; only found views are cached (as in BaseTrackerListActivity). */
    open fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }

    fun logout() {
        // The request carries the current session hash. On success the hash is cleared and the app
        // restarts at LaunchActivity.
        api.send(LogoutRequest(preferenceStorage.sessionHash), object : ApiCallback<Any?>(this) {
            override fun onSuccess(data: Any?) {
                // The cast throws ClassCastException if the payload is not a SuccessResponse.
                onLogoutSucceeded(data as SuccessResponse)
            }

            protected fun onLogoutSucceeded(details: SuccessResponse) {
                preferenceStorage.sessionHash = ""

                restartToLaunch()
            }
        })
    }

    val appType: AppType
        get() = preferenceStorage.sessionManager.appType

    fun restartToLaunch() {
        val intent = Intent(this, LaunchActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        restartWith(intent)
    }

    private fun restartWith(intent: Intent) {
        // The session state is reset and the hash cleared before the new activity starts, so it
        // begins with no session.
        SessionHelper.setState(0)
        preferenceStorage.sessionHash = ""

        Analytics.logEvent("CHECKIN")
        Analytics.logEvent("renew_session")

        startActivity(intent)
        // Finishing this activity, together with the CLEAR_TASK and NEW_TASK flags, leaves only
        // the new activity.
        finish()
    }

    fun showErrorDialog(errorMessageId: Int) {
        // This keeps at most one error dialog. Both of its buttons end this instance, through
        // recreate or through finish, which leads to onDestroy clearing the field.
        if (confirmDialog != null) {
            /* An error dialog is already showing */
            return
        }

        val builder = AlertDialog.Builder(this)
        builder
                .setMessage(getText(errorMessageId))
                .setCancelable(false)
                .setNegativeButton(R.string.retry_button) { dialog, id -> onRetryClicked(dialog, id) }
        builder.setPositiveButton(R.string.logout_button) { dialog, id -> onLogoutClicked(dialog, id) }
        val dialog = builder.create()
        dialog.show()
        confirmDialog = dialog
    }

    private fun onRetryClicked(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
        // recreate runs onDestroy, then onCreate and onStart again on a new instance.
        recreate()
    }

    private fun onLogoutClicked(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
        restartToLaunch()
    }
}
