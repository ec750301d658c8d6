package com.elralix.android.client.app.entity;

import com.elralix.android.commons.entity.AbstractIdentifiable;

/**
 * An employee; trackerId is the tracker (the employee's phone app) linked to it, or null.
 */
public class Employee extends AbstractIdentifiable {

    public Integer trackerId;
    public String firstName;
    public String middleName;
    public String lastName;
    public Integer iconId;
    public String avatarFileName;
    public String email;
    public String phone;

    /**
     * First, middle and last name, those present, separated by spaces.
     */
    public String getEmployeeFullName() {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{firstName, middleName, lastName}) {
            if (part != null && !part.isEmpty()) {
                if (name.length() > 0) name.append(' ');
                name.append(part);
            }
        }
        return name.toString();
    }

    /**
     * The first letters of the first and last names, upper case.
     */
    public String getEmployeeInitials() {
        StringBuilder initials = new StringBuilder();
        for (String part : new String[]{firstName, lastName}) {
            if (part != null && !part.isEmpty()) initials.append(Character.toUpperCase(part.charAt(0)));
        }
        return initials.toString();
    }

    @Override
    public String toString() {
        return getEmployeeFullName();
    }
}
