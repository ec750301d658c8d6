package app.core

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.elralix.android.client.app.storage.PreferenceStorage

/**
 * The login screens' link to their host: shows the dealer's logo (the `appLogo` of its UI config)
 * in the view bound by the fragment, each time the fragment starts.
 */
class HostCallbacks(private val activity: Activity, private val api: ApiClient) {
    private var view: View? = null

    fun bindView(view: View?) {
        this.view = view
    }

    /** Without a dealer logo, or without an image view, the layout's own picture stays. */
    fun onStart() {
        val imageView = view as? ImageView ?: return
        val storage = PreferenceStorage(activity)
        if (storage.sessionManager.appLogo.isEmpty() || activity.isDestroyed) return
        Glide.with(activity).load(storage.buildAppLogoUrl()).into(imageView)
    }
}
