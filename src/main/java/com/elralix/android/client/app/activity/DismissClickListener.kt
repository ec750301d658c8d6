/*
 * A dialog button callback that only dismisses its dialog, whichever button was pressed.
 */
package com.elralix.android.client.app.activity

import com.afollestad.materialdialogs.MaterialDialog as AlertDialog
import com.afollestad.materialdialogs.DialogAction as DialogButton

internal object DismissClickListener : AlertDialog.SingleButtonCallback {
    override fun onClick(dialog: AlertDialog, which: DialogButton) = dialog.dismiss()
}
