/*
 * Queries the Android email data table sorted by display name and turns each row with a non-empty
 * address into a Contact holding the name, email and contact URI. read owns the cursor and closes
 * it, while toContacts only walks it. A person with several email rows yields one Contact per row.
 */
package com.jalsalix.oneplussdk.app;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jalsalix.oneplussdk.friend.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AndroidContactsReader implements ContactsReader {

    private static final String [] PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.ADDRESS
    };

    @Override
    public List<Contact> read(ContentResolver contentResolver) {

        // The fallback is an immutable empty list, returned when the provider gives a null cursor;
        // callers should not expect to modify the result.
        List<Contact> contacts = Collections.emptyList();
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, null, null, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);

        if(cursor != null) {
            try {
                contacts = toContacts(cursor);
            } finally {
                // Runs even if toContacts throws, so the cursor is always released.
                cursor.close();
            }
        }

        return contacts;
    }

    private static List<Contact> toContacts(final Cursor cursor) {

        // The row count is only the initial capacity; the list can end up shorter because rows
        // without an email are skipped.
        final List<Contact> contacts = new ArrayList<Contact>(cursor.getCount());
        if(cursor.moveToFirst()) {

            do {
                // The column index is looked up for every row; each lookup finds a column because
                // all three are in PROJECTION.
                String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                if(!StringUtils.isEmpty(email)) {

                    long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    // Appends the row's _ID to Contacts.CONTENT_URI, so id 42 gives that URI
                    // followed by "/42".
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);

                    // Only the name, email and URI arguments are filled; the other positional
                    // arguments of Contact stay null.
                    Contact contact = new Contact(name, null, null, null, email, uri != null ? uri.toString(): null, null, null, null, null, null);
                    contacts.add(contact);
                }
            } while(cursor.moveToNext());
        }

        return contacts;
    }
}
