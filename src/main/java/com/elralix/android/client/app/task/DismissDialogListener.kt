/*
 * Stateless button callback for material dialogs that dismisses the dialog it is attached to,
 * whatever button was pressed, and does nothing else.
 */
package com.elralix.android.client.app.task

import com.afollestad.materialdialogs.DialogAction as DialogButton
import com.afollestad.materialdialogs.MaterialDialog as MessageDialog

/**
 * Default listener which closes dialogs
 */
internal object DismissDialogListener : MessageDialog.SingleButtonCallback {
    override fun onClick(dialog: MessageDialog, which: DialogButton) {
        dialog.dismiss()
    }
}
