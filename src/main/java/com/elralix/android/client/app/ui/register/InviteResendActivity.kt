/*
 * Shows the invite-resend screen for the tracker id passed in the intent, with the screen logic
 * held in InviteResendPresenter. onCreate builds the presenter, has it set up its views, and then
 * injects the view bindings into it. A contact-picker result is handed to the presenter.
 */
package com.elralix.android.client.app.ui.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.core.BaseActivity
import app.core.DeviceUtils
import butterknife.ButterKnife
import com.elralix.xgps.client.app.R

class InviteResendActivity : BaseActivity() {
    private lateinit var presenter: InviteResendPresenter

    override fun navigateToLogin() {
        // Login navigation is handled by the presenter's loadPlugins.
        presenter.loadPlugins()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to -1 when the intent has no trackerId.
        val trackerId = intent.getIntExtra("trackerId", -1)

        setContentView(R.layout.activity_invite_resend)

        // The presenter is lateinit, so navigateToLogin must not run before this assignment.
        presenter = InviteResendPresenter(
            api, this, trackerId
        )
        presenter.setupViews()
        // Injection runs after setupViews, once the content view is set.
        `InviteResendPresenter$$ViewInjector`.inject(ButterKnife.Finder.ACTIVITY, presenter, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 1487 with RESULT_OK reaches the presenter; every result is still passed on
        // to super.
        if (requestCode == 1487 && resultCode == Activity.RESULT_OK) {
            presenter.onContactPicked(data!!)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        // On large screens the activity is shown as a fixed-height window
        if (DeviceUtils.isXLargeScreen(this)) {
            val attrs = window.attributes
            window.setLayout(attrs.width, DeviceUtils.dpToPx(400F, this).toInt())
        }
    }
}
