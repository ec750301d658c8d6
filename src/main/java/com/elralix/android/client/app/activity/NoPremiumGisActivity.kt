/*
 * Shows a message built from the optional "paas_service_title" and "paas_domain" extras, with an
 * exit button that opens LoginActivity and finishes this screen.
 */
package com.elralix.android.client.app.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elralix.android.client.app.login.LoginActivity
import com.elralix.android.commons.util.setSingleOnClickListener
import com.elralix.xgps.client.app.R
import common.ActivityNoPremiumGisBinding

class NoPremiumGisActivity : AppCompatActivity() {

    /**
     * NONE skips synchronisation, because the binding is only touched from lifecycle callbacks on
     * the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityNoPremiumGisBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        val title = if (intent.hasExtra("paas_service_title")) {
            intent.getStringExtra("paas_service_title")
        } else {
            ""
        }

        val domain = if (intent.hasExtra("paas_domain")) {
            "http://${intent.getStringExtra("paas_domain")}"
        } else {
            ""
        }

        binding.noPremiumGisText.text = getString(R.string.activity_no_premium_gis_text, title, domain)

        binding.exitButton.setSingleOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }
}
