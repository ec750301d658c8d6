package com.elralix.android.client.app

import android.app.Application
import app.core.Analytics
import app.core.LoginDefaults
import com.elralix.xgps.client.app.R

/**
 * The android Application: sets up the app-wide stores at start and tells whether this build is
 * the GdeMoi-branded one (then the GdeMoi tracker app is offered for phone registration).
 */
class ClientApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Analytics.init(this)
        LoginDefaults.init(this)
        gdemoi = resources.getBoolean(R.bool.gdemoiApp)
    }

    companion object {
        @Volatile
        private var gdemoi = false

        @JvmStatic
        fun isGdemoi(): Boolean = gdemoi

        @JvmStatic
        fun isBrandedApp(): Boolean = gdemoi
    }
}
