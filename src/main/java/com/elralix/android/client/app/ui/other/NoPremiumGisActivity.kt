package com.elralix.android.client.app.ui.other

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.core.setOnSingleClickListener
import com.elralix.android.client.app.ui.login.LoginActivity
import com.elralix.xgps.client.app.databinding.NoPremiumGisBinding
import com.elralix.xgps.client.app.R

class NoPremiumGisActivity : AppCompatActivity() {

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        NoPremiumGisBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the boolean resource is true, the screen is fixed to portrait before the layout is
        // set.
        if (resources.getBoolean(R.bool.lockLandscape)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(binding.root)

        val paasServiceTitle =
            if (intent.hasExtra("paas_service_title")) intent.getStringExtra("paas_service_title") else ""

        val paasDomain =
            if (intent.hasExtra("paas_domain")) "http://" + intent.getStringExtra("paas_domain") else ""

        binding.messageText.text = getString(R.string.activity_no_premium_gis_text, paasServiceTitle, paasDomain)

        // Starting LoginActivity and then calling finish() takes this screen off the back stack,
        // so Back from login cannot return here.
        binding.exitButton.setOnSingleClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

}
