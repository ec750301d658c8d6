/*
 * Wraps an already-built Dialog in a DialogFragment so the fragment manager shows it, and passes
 * cancellation to an optional listener. newInstance is the intended way in: it stores the dialog
 * and listener. onCreateDialog then returns that dialog, or a blank placeholder with dialog
 * display switched off when none was stored, and onCancel relays to the listener.
 */
package app.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

public class CancelableDialogFragment extends DialogFragment {
  @Nullable
  private DialogInterface.OnCancelListener cancelListener;
  @Nullable
  private Dialog fallbackDialog;
  @Nullable
  private Dialog dialog;

  public static CancelableDialogFragment newInstance(
      Dialog dialog,
      @Nullable DialogInterface.OnCancelListener cancelListener) {
    CancelableDialogFragment dialogFragment = new CancelableDialogFragment();
    dialog =
        (Dialog) Preconditions.checkNotNull(dialog, "Cannot display null dialog");
    // Any cancel or dismiss listeners the caller set on the dialog are dropped, so cancellation
    // reaches the caller only through cancelListener.
    dialog.setOnCancelListener(null);
    dialog.setOnDismissListener(null);
    dialogFragment.dialog = dialog;

    if (cancelListener != null) {
      dialogFragment.cancelListener = cancelListener;
    }
    return dialogFragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A fragment created without newInstance, such as one rebuilt with the no-argument
    // constructor, has no dialog. Showing is turned off and an empty AlertDialog is built once and
    // reused.
    if (dialog == null) {
      setShowsDialog(false);
      if (fallbackDialog == null) {
        Context context =
            (Context) Preconditions.checkNotNull(getContext());
        fallbackDialog = new AlertDialog.Builder(context).create();
      }
      return fallbackDialog;
    }
    return dialog;
  }

  @Override
  public void onCancel(@Nullable DialogInterface dialog) {
    if (cancelListener != null) {
      cancelListener.onCancel(dialog);
    }
  }

  @Override
  public void show(FragmentManager manager, @Nullable String tag) {
    super.show(manager, tag);
  }
}
