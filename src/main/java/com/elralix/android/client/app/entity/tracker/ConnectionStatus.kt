/*
 * Lists connection states, each with a display string, a connected flag and a sort priority.
 */
package com.elralix.android.client.app.entity.tracker

import androidx.annotation.StringRes
import com.elralix.xgps.client.app.R

enum class ConnectionStatus(
    @StringRes val stringId: Int,
    val isConnected: Boolean,
    val sortingPriority: Int //must be from 0 to 999 inclusive
) {

    /**
     * Priorities run from 0 to 5 in declaration order, and only active and idle count as
     * connected.
     */
    active(R.string.status_active, true, 0),
    idle(R.string.status_idle, true, 1),
    offline(R.string.status_offline, false, 2),
    signal_lost(R.string.status_signal_lost, false, 3),
    just_replaced(R.string.status_just_replaced, false, 4),
    just_registered(R.string.status_just_registered, false, 5)
    ;

}
