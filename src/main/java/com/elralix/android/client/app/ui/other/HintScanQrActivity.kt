/*
 * Offers two paths from a hint screen: scanning a QR code or going straight to the login screen.
 * Both paths finish this activity once they move on. The scan button asks for camera permission
 * through Dexter, and on grant it opens the QR scanning activity. Separately, onActivityResult
 * parses a ZXing scan result for its request code. When the scan has contents, it opens the login
 * screen with them in the QR_LINK extra.
 */
package com.elralix.android.client.app.ui.other

class HintScanQrActivity :
    app.core.ThemedActivity() {
    private fun requestCameraPermission() {
        // withActivity binds the permission check to this activity, and check() at the end starts
        // it.
        com.karumi.dexter.Dexter.withActivity(this)
            .withPermission(android.Manifest.permission.CAMERA)
            .withListener(
                object : com.karumi.dexter.listener.single.PermissionListener {
                    override fun onPermissionGranted(response: com.karumi.dexter.listener.PermissionGrantedResponse?) {
                        val intent = android.content.Intent(
                            this@HintScanQrActivity, QRcodeActivity::class.java
                        )
                        startActivity(intent)
                        finish()
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        request: com.karumi.dexter.listener.PermissionRequest?,
                        token: com.karumi.dexter.PermissionToken?
                    ) {
                        // Continues the request without showing any rationale, so the system
                        // permission dialog appears directly.
                        token?.continuePermissionRequest()
                    }

                    override fun onPermissionDenied(response: com.karumi.dexter.listener.PermissionDeniedResponse) {
                        // A permanent denial shows the permission-required message because the
                        // system will no longer ask; other denials go to handlePermissionDenied.
                        if (response.isPermanentlyDenied) {
                            showPermissionRequiredMessage(com.elralix.xgps.client.app.R.string.camera_permission_required)
                        } else {
                            handlePermissionDenied()
                        }
                    }
                }).check()
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(com.elralix.xgps.client.app.R.bool.lockLandscape)) {
            this.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(com.elralix.xgps.client.app.R.layout.activity_hint_scan_qr)
        findViewById<android.widget.Button>(com.elralix.xgps.client.app.R.id.scanButton)!!.setOnClickListener {
            requestCameraPermission()
        }
        findViewById<android.widget.Button>(com.elralix.xgps.client.app.R.id.loginButton)!!.setOnClickListener {
            startActivity(
                android.content.Intent(
                    this,
                    com.elralix.android.client.app.ui.login.LoginActivity::class.java
                )
            )
            // finish removes the hint screen, so Back from the login screen does not return to it.
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        when (requestCode) {
            // request code of the QR scan result
            49374 -> {
                val scanResult: com.google.zxing.integration.android.IntentResult? =
                    com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(
                        requestCode,
                        resultCode,
                        data
                    )
                // A cancelled scan, or one without contents, leaves this screen open and starts
                // nothing.
                if (scanResult != null && scanResult.contents != null) {
                    val intent = android.content.Intent(
                        this,
                        com.elralix.android.client.app.ui.login.LoginActivity::class.java
                    )
                    intent.putExtra("QR_LINK", scanResult.contents)
                    startActivity(intent)
                    finish()
                }
            }
        }
        // Every result, including the scan branch, is also passed on to the superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
