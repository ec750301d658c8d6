package com.elralix.android.commons.entity.status;

/**
 * Who changed a tracker's status.
 */
public enum StatusChangeOrigin {
    employee, supervisor
}
