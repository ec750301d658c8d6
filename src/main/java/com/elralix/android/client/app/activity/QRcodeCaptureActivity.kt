/*
 * Customises the library capture screen after its own setup runs. The viewfinder mask is hidden,
 * and the status text, when present, gets side and bottom padding from the vertical margin
 * dimension and is centred horizontally.
 */
package com.elralix.android.client.app.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.elralix.xgps.client.app.R

class QRcodeCaptureActivity : CaptureActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val scanner = findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
        val mask = scanner.viewFinder
        // INVISIBLE rather than GONE, so the view keeps its place in the scanner layout.
        mask.visibility = View.INVISIBLE

        val statusLabel = findViewById<TextView>(R.id.zxing_status_view)
        if (statusLabel != null) {
            val padding = resources.getDimension(R.dimen.activity_vertical_margin).toInt()
            statusLabel.setPadding(padding, 0, padding, padding)
            statusLabel.gravity = Gravity.CENTER_HORIZONTAL
        }
    }
}
