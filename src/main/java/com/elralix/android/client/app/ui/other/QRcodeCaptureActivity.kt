/*
 * A ZXing capture screen used by QRcodeActivity as its scanner. It fixes the orientation before
 * the base class builds the scanner UI. It then hides the viewfinder overlay and pads and centres
 * the status text.
 */
package com.elralix.android.client.app.ui.other

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.elralix.xgps.client.app.R

class QRcodeCaptureActivity : CaptureActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        // Requested before super.onCreate, so the orientation is set before the scanner view is
        // created.
        if (resources.getBoolean(R.bool.lockLandscape)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        super.onCreate(savedInstanceState)

        val scannerView = findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
        val view = scannerView.viewFinder
        // Only the viewfinder overlay is hidden; the camera preview and decoding keep running.
        view.setVisibility(View.INVISIBLE)

        // The status view may be missing from the layout, so the padding is applied only when it
        // is found.
        val statusView = findViewById<View>(R.id.zxing_status_view) as TextView?
        if (statusView != null) {
            // The vertical-margin dimension is converted to whole pixels and used for the left,
            // right and bottom padding, with none on top.
            val margin = resources.getDimension(R.dimen.activity_vertical_margin).toInt()
            statusView.setPadding(
                margin,
                0,
                margin,
                margin
            )
            statusView.gravity = Gravity.CENTER_HORIZONTAL
        }
    }

}
