/*
 * Lists the three movement states a tracker can be in. Each constant maps, through getStringId, to
 * its own Android string resource.
 */
package com.elralix.android.client.app.entity.tracker;

import com.elralix.xgps.client.app.R;

public enum MovementStatus {

    moving {
        @Override
        public int getStringId() {
            return R.string.status_moving;
        }
    },

    stopped {
        @Override
        public int getStringId() {
            return R.string.status_stopped;
        }
    },

    parked {
        @Override
        public int getStringId() {
            return R.string.status_parked;
        }
    };

    public abstract int getStringId();
}
