/*
 * Prepares the counter card's popup menu for engine hours. The unit conversion item is always
 * hidden, the correction item is always shown, and the method returns true.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.widget.PopupMenu;

import com.elralix.xgps.client.app.R;

public final class EngineHoursMenuCallback implements PopupMenuCallback {
    EngineHoursMenuCallback() {
    }

    @Override
    public boolean onPrepareMenu(PopupMenu popupMenu) {
        Intrinsics.checkNotNullParameter(popupMenu, "popupMenu");
        popupMenu.getMenu().findItem(R.id.action_change_km_mi).setVisible(false);
        popupMenu.getMenu().findItem(R.id.action_correct).setVisible(true);
        return true;
    }
}
