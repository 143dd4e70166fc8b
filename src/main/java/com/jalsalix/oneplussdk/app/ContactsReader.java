/*
 * Abstracts reading Contact objects from a ContentResolver; AndroidContactsReader implements it.
 */
package com.jalsalix.oneplussdk.app;

import android.content.ContentResolver;

import com.jalsalix.oneplussdk.friend.Contact;

import java.util.List;

public interface ContactsReader {
    public List<Contact> read(ContentResolver contentResolver);
}
