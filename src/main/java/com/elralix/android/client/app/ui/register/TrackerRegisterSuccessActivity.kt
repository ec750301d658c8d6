/*
 * Shows the result screen after a tracker has been registered, with text chosen by the type extra.
 * A "hardware" type, in any letter case, gets the hardware message and image; any other type,
 * including none, gets the application message filled in with an app name. The button sends a
 * local trackersUpdated broadcast and closes the screen.
 */
package com.elralix.android.client.app.ui.register

import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.content.Intent
import android.os.Bundle
import app.core.BaseActivity
import app.core.DisplayFormatter
import app.core.click
import com.elralix.xgps.client.app.R
import app.core.ActivityTrackerRegisterSuccessBinding
import kotlin.jvm.JvmStatic

class TrackerRegisterSuccessActivity : BaseActivity() {
    /**
     * With LazyThreadSafetyMode.NONE the binding is inflated unsynchronized on first access, which
     * here is setContentView in onCreate.
     */
    private val bindingLazy = lazy(LazyThreadSafetyMode.NONE) { ActivityTrackerRegisterSuccessBinding.inflate(layoutInflater) }
    private val binding: ActivityTrackerRegisterSuccessBinding get() = bindingLazy.value

    /**
     * Left empty, so login navigation does nothing on this screen.
     */
    override fun navigateToLogin() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        val type = intent.getStringExtra("type")
        // A null type does not match here and falls through to the application message.
        if ("hardware".equals(type, true)) {
            binding.registerSuccessText.setText(R.string.tracker_register_hardware_success)
            binding.registerSuccessImage.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_success_hardware,
                    theme
                )
            )
        } else {
            binding.registerSuccessText.text = DisplayFormatter.formatResource(this,
                R.string.tracker_register_application_success,
                getString(
                    if ("gdemoi".equals(type, true)) R.string.tracker_app_name_gdemoi
                    else R.string.tracker_app_name_generic
                )
            )
        }
        setupToolbar()

        binding.registerSuccessButton.click {
            // The broadcast is sent before finish, so local receivers learn of the new tracker as
            // this screen closes.
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.elralix.android.tracker.trackersUpdated"))
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun start(ctx: android.app.Activity, type: String?) {
            val intent = Intent(ctx, TrackerRegisterSuccessActivity::class.java)
            val b = Bundle()
            b.putString("type", type)
            intent.putExtras(b)
            ctx.startActivity(intent)
            ctx.finish()
        }
    }
}
