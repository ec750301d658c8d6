/*
 * Builds an AuthorizedRequest for the "contact/list" path with the given token, and its result is
 * read as a ContactListResponse.
 */
package com.elralix.android.client.app.api.contact;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class ContactListRequest extends AuthorizedRequest<ContactListResponse> {
    public ContactListRequest(String authToken) {
        super("contact/list", ContactListResponse.class, authToken);
    }
}
