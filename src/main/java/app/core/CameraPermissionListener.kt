/*
 * Starts the QR scanner once Dexter reports the camera permission granted, and closes the current
 * activity. On denial, the hosting ThemedActivity handles it: it shows a permission-required
 * message only when the denial is permanent. The host activity must be a ThemedActivity, or the
 * cast throws ClassCastException.
 */
package app.core

import android.content.Intent
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.elralix.android.client.app.ui.other.QRcodeActivity
import com.elralix.xgps.client.app.R

internal class CameraPermissionListener(private val fragment: LoginFragment) : PermissionListener {
  override fun onPermissionGranted(response: PermissionGrantedResponse?) {
    val intent = Intent(fragment.activity, QRcodeActivity::class.java)
    fragment.activity?.startActivity(intent)
    // The login screen's activity is finished right after the scanner starts, so it is replaced,
    // not stacked.
    fragment.activity?.finish()
  }

  override fun onPermissionDenied(response: PermissionDeniedResponse) {
    if (response.isPermanentlyDenied) {
      (fragment.activity as ThemedActivity).showPermissionRequiredMessage(R.string.camera_permission_required)
    } else {
      (fragment.activity as ThemedActivity).handlePermissionDenied()
    }
  }

  override fun onPermissionRationaleShouldBeShown(request: PermissionRequest?, token: PermissionToken?) {
    // No rationale is shown; the request simply continues.
    token?.continuePermissionRequest()
  }
}
