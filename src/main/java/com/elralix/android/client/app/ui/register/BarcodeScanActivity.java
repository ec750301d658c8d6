/*
 * Reuses the barcode library's capture screen unchanged under this package.
 */
package com.elralix.android.client.app.ui.register;

import com.journeyapps.barcodescanner.CaptureActivity;

public class BarcodeScanActivity extends CaptureActivity {

}
