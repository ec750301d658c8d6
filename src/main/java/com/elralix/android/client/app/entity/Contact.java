package com.elralix.android.client.app.entity;

/**
 * A contact of the account.
 */
public class Contact {

    public int id;
    public String firstName;
    public String lastName;
    public String phone;
    public String email;
}
