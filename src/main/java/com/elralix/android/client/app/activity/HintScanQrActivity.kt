/*
 * Entry screen that offers a QR scan or a skip straight to login. Skip opens LoginActivity
 * directly. Scan first asks for the camera permission through Dexter and, once it is granted,
 * hands over to QRcodeActivity. Either way this screen finishes, so back navigation does not
 * return to it. A scan result that comes back to this activity under the scanner request code is
 * forwarded to LoginActivity as the "QR_LINK" extra.
 */
package com.elralix.android.client.app.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.elralix.android.client.app.ViewIds
import com.elralix.android.client.app.login.LoginActivity
import com.elralix.xgps.client.app.R
import common.QrScanIntegrator

class HintScanQrActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hint_scan_qr)

        val skipButton = findViewById<Button>(ViewIds.skipButton)
        val scanButton = findViewById<Button>(ViewIds.scanButton)

        // The permission request runs on each tap, so after a non-permanent denial the user can
        // retry by tapping again.
        scanButton.setOnClickListener { requestCameraPermission() }
        skipButton.setOnClickListener {
            val intent = Intent(this@HintScanQrActivity, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    private fun requestCameraPermission() {
        Dexter.withActivity(this)
            .withPermission(android.Manifest.permission.CAMERA)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    val intent = Intent(this@HintScanQrActivity, QRcodeActivity::class.java)
                    startActivity(intent)
                    finish()
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    // After a permanent denial the system dialog no longer appears, so the user
                    // gets a dedicated camera message instead of the plain denial notice.
                    if (response.isPermanentlyDenied) {
                        showPermanentDenialMessage(R.string.camera_permission_required)
                    } else {
                        showPermissionDenied()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest?,
                    token: PermissionToken?,
                ) {
                    // No rationale is shown here. Continuing the token lets the system dialog
                    // appear; without this call the request would stay pending.
                    token?.continuePermissionRequest()
                }
            })
            .check()
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results with the scanner's request code are handled. A result with null contents,
        // such as a cancelled scan, is ignored and the screen stays open.
        if (requestCode == 49374) {
            val intentResult = QrScanIntegrator.parseActivityResult(requestCode, resultCode, data)

            if (intentResult != null && intentResult.contents != null) {
                val intent = Intent(this@HintScanQrActivity, LoginActivity::class.java)
                intent.putExtra("QR_LINK", intentResult.contents)
                startActivity(intent)
                finish()
            }
        }
        // super is called for every result, including scans handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
