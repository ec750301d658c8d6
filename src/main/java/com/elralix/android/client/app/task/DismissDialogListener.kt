package com.elralix.android.client.app.task

import lib.DialogButton
import lib.MessageDialog

/**
 * Default listener which closes dialogs
 */
internal object DismissDialogListener : MessageDialog.ButtonCallback {
    /**
     * Used for the negative button so that it only closes the dialog.
     */
    override fun onClick(dialog: MessageDialog, which: DialogButton) {
        dialog.dismiss()
    }
}
