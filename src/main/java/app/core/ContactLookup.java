package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a picked contact's display name, e-mail addresses and phone numbers from the contacts
 * provider.
 */
public final class ContactLookup {
    private ContactLookup() {
    }

    /** The contact's display name, or null when the contact is not found. */
    public static String lookupName(String contactId, Context context) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The contact's e-mail addresses, in the provider's order; empty when it has none. */
    public static List<String> getEmails(String contactId, Context context) {
        return queryData(context.getContentResolver(), ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.CONTACT_ID, contactId);
    }

    /** The contact's phone numbers, in the provider's order; empty when it has none. */
    public static List<String> getPhones(String contactId, Context context) {
        return queryData(context.getContentResolver(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId);
    }

    private static List<String> queryData(ContentResolver resolver, android.net.Uri uri, String column,
                                          String contactIdColumn, String contactId) {
        List<String> values = new ArrayList<>();
        Cursor cursor = resolver.query(uri, new String[]{column}, contactIdColumn + " = ?",
                new String[]{contactId}, null);
        if (cursor == null) {
            return values;
        }
        try {
            while (cursor.moveToNext()) {
                String value = cursor.getString(0);
                if (value != null) {
                    values.add(value);
                }
            }
        } finally {
            cursor.close();
        }
        return values;
    }
}
