package com.elralix.android.commons.entity.status;

/**
 * A list of statuses; supervisorControlled tells whether only a supervisor may change them.
 */
public class StatusListing {

    public int id;

    public Boolean supervisorControlled;
}
