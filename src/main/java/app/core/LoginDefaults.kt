package app.core

import com.elralix.xgps.client.app.R

/**
 * The built-in demo account, used when no dealer gives its own demo login. Read from resources
 * (res/values/strings.xml), empty when the build offers none: the demo button then stays hidden.
 */
object LoginDefaults {
    private var context: android.content.Context? = null

    @JvmStatic
    fun init(context: android.content.Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun defaultLogin(): String = context?.getString(R.string.demo_login) ?: ""

    @JvmStatic
    fun defaultPassword(): String = context?.getString(R.string.demo_password) ?: ""
}
