package com.elralix.android.client.app.activity

import common.AlertDialog
import common.DialogButton

internal object DismissClickListener : AlertDialog.OnButtonClickListener {
    /**
     * Only dismisses the dialog, with no other action for any button.
     */
    override fun onClick(dialog: AlertDialog, which: DialogButton) = dialog.dismiss()
}
