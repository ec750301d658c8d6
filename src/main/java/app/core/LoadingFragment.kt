package app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.elralix.android.client.app.storage.PreferenceStorage
import com.elralix.xgps.client.app.R

/**
 * Base fragment that gives subclasses an API client, preference storage, host callbacks and
 * loading-indicator control, all wired up in onAttach.
 */
open class LoadingFragment : Fragment() {

    protected var preferences: PreferenceStorage? = null
    protected var presenter: ApiClient? = null
        private set
    protected var loadingListener: LoadingView? = null
    protected var helper: HostCallbacks? = null
        private set
    var items: MutableMap<Any, Any> = LinkedHashMap()
    protected val dealerId: Int?
        get() {
            // A resource value of 0 means no dealer and yields null, so 0 gives null and 42 gives
            // 42.
            val id = resources.getInteger(R.integer.userRegisterDealerId)
            return if (id == 0) null else id
        }

    private fun initPresenter() {
        if (presenter == null) {
            // Without an attached activity this returns early and presenter stays null.
            presenter = ApiClientImpl(activity.let { it } ?: return)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Items are dropped with the view, so a recreated view starts with an empty map.
        clearItems()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the client here makes the next onAttach build a fresh one for the new activity.
        presenter = null
    }

    override fun onPause() {
        super.onPause()
        if (presenter != null) {
            // Pending requests are cancelled whenever the fragment pauses.
            presenter?.cancelRequests()
        }
    }

    open fun clearItems() {
        items.clear()
    }

    open fun loadingStop(): LoadingView? {
        loadingListener?.hideProgress()
        // Returns the listener, which is null if none was set.
        return loadingListener
    }

    open fun loadingStart(showSpinner: Boolean = true) {
        if (loadingListener != null) {
            loadingListener?.showLoading(showSpinner)
        }
    }

    fun openTutorial(ctx: Context) {
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.tutorial_url))))
    }

    protected fun showStringMessage(id: Int) {
        showToast(getString(id))
    }

    protected fun showToast(text: CharSequence) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    protected fun showMultiplePlatformsError(ctx: Context) {
        val isTablet = DeviceUtils.isLargeScreen(ctx)
        val id = when {
            // Only on Android 12 (API 31) or later on a non-large screen is the VCS message
            // chosen; tablets and older versions get the general one.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isTablet -> {
                R.string.api_error_loginOnMultiplePlatformsVCS
            }
            else -> {
                R.string.api_error_loginOnMultiplePlatforms
            }
        }
        showStringMessage(id)
    }

    fun openTutorialFromHost() {
        openTutorial(activity.let { it } ?: return )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        preferences = PreferenceStorage(context)
        // This must run before the helper is built, because the helper takes the non-null client.
        initPresenter()
        activity?.let {
            helper = HostCallbacks(it, presenter!!)
        }

        // Attaching to a host that does not implement LoadingView throws IllegalArgumentException.
        if (context is LoadingView) {
            loadingListener = context
        } else {
            throw IllegalArgumentException(
                    "Activity must implement OnLoadingListener")
        }
    }
}
