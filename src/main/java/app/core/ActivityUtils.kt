package app.core

import android.app.Activity
import android.content.ContextWrapper
import android.view.View

/**
 * Finds the activity that a view lives in, through the context wrappers around it.
 */
object ActivityUtils {

    @JvmStatic
    fun findActivity(view: View): Activity? {
        var context = view.context
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }
}
