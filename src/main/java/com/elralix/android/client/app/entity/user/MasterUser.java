/*
 * Plain data holder for a master user account, with public mutable fields and a toString that
 * lists its own fields, wraps the string ones in single quotes, and then appends the text from
 * AbstractIdentifiable's toString.
 */
package com.elralix.android.client.app.entity.user;

import com.elralix.android.commons.entity.AbstractIdentifiable;

public class MasterUser extends AbstractIdentifiable {

    public Boolean demo;
    public String legalType;
    public String firstName;
    public String middleName;
    public String lastName;
    public String title;

    @Override
    public String toString() {
        return "MasterUser{" +
                "demo=" + demo +
                ", legalType='" + legalType + '\'' +
                ", firstName='" + firstName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", title='" + title + '\'' +
                "} " + super.toString();
    }
}
