package app.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.bumptech.glide.Glide
import com.elralix.android.client.app.storage.PreferenceStorage
import com.elralix.xgps.client.app.R

/**
 * Employee avatars: the default picture, or an image that the API server serves (an icon by id,
 * or an uploaded file by name), loaded with Glide over the default.
 */
object AvatarLoader {

    @JvmStatic
    fun getDefaultAvatar(context: Context): Drawable? =
        VectorDrawableCompat.create(context.resources, R.drawable.ic_account, context.theme)

    @JvmStatic
    fun loadIcon(iconId: Int, view: ImageView, context: Context) {
        load(imageUrl(context, "icon/$iconId"), view, context)
    }

    @JvmStatic
    fun loadAvatar(fileName: String?, view: ImageView, context: Context) {
        if (fileName.isNullOrEmpty()) return
        load(imageUrl(context, fileName), view, context)
    }

    /** A full URL stays as it is; a bare name is taken from the API server. */
    private fun imageUrl(context: Context, path: String): String =
        if (Uri.parse(path).scheme != null) path
        else PreferenceStorage(context).apiUrl.trimEnd('/') + "/" + path.trimStart('/')

    private fun load(url: String, view: ImageView, context: Context) {
        Glide.with(context).load(url).placeholder(getDefaultAvatar(context)).into(view)
    }
}
