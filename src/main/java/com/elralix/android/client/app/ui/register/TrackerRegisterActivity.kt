package com.elralix.android.client.app.ui.register

import a.n00
import a.o00
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.elralix.android.client.app.BaseActivity
import com.elralix.xgps.client.app.R

class TrackerRegisterActivity : BaseActivity() {
    private lateinit var presenter: TrackerRegisterPresenter

    override fun onReady() {
        presenter.onReady()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The key must match the one written in onSaveInstanceState.
        presenter.selectTab(savedInstanceState.getInt("selectedTrackerRegisterTab"))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("selectedTrackerRegisterTab", presenter.selectedTab())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracker_register)
        presenter = TrackerRegisterPresenter(
            apiClient(), this
        )
        presenter.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to n00.h first, whatever the request code.
        val scanResult: o00? = n00.h(requestCode, resultCode, data)

        // A non-null a() takes precedence, so a result that yields one is never handled as request
        // 1487.
        if (scanResult != null && scanResult.a() != null) {
            presenter.onCodeScanned(scanResult.a()!!)
        } else if (requestCode == 1487 && resultCode == Activity.RESULT_OK) {
            // Reached only when no scanned value was found.
            presenter.handleResult(data!!)
        }
    }
}
