/*
 * Holds the contacts and trackers lists returned for a contact list request; toString prints both
 * lists, and shows "null" for a list that is absent.
 */
package com.elralix.android.client.app.api.contact;

import com.elralix.android.client.app.entity.Contact;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;

import java.util.List;

public class ContactListResponse {
    public List<Contact> contacts;
    public List<TrackerInfo> trackers;

    @Override
    public String toString() {
        return "ContactListResponse{"
                + "contacts=" + contacts
                + ", trackers=" + trackers
                + '}';
    }
}
