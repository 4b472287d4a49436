/*
 * Serves the contacts URIs the helpers query from an in-memory SQLite database. The first path
 * segment of a URI names the table, and a second segment on a query narrows data rows to phone or
 * e-mail rows. Tests fill it with addContact, addGroup and setProfile, and allCursorsClosed then
 * checks that every cursor returned by query has been closed. Inserts through the resolver go
 * straight to the named table, and a structured-name row also copies its given name onto the raw
 * contact.
 */
package com.vc.utils.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's address book for tests: the contacts provider's tables and URIs that the contact
 * helpers use, in an in-memory SQLite database.
 */
public class DeviceContactsProvider extends ContentProvider {
    private SQLiteDatabase mDb;
    /**
     * Every cursor query returned, in order, kept for allCursorsClosed.
     */
    private final List<Cursor> mCursors = new ArrayList<>();

    public static DeviceContactsProvider install() {
        // Registers the provider under ContactsContract.AUTHORITY, so resolver calls on the
        // platform's contacts URIs reach this instance.
        return Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lasts until shutdown closes it.
        mDb = SQLiteDatabase.create(null);
        // contacts and profile share this closing column list, so both tables get the same photo
        // columns.
        String photo = ", photo_id TEXT, photo_uri TEXT, photo_thumb_uri TEXT)";
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER NOT NULL DEFAULT 0" + photo);
        mDb.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER NOT NULL DEFAULT 0" + photo);
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, "
                + "mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, display_name TEXT)");
        mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT, account_type TEXT, sourceid TEXT)");
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, display_name TEXT)");
        mDb.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER)");
        return true;
    }

    public long addContact(String name, String[] phones, String... emails) {
        // has_phone_number is "1" only when at least one number is given; Bob, with an empty
        // array, gets "0".
        long id = insert("contacts", "display_name", name, "has_phone_number", phones.length > 0 ? "1" : "0");
        for (String phone : phones) {
            insert("data", "contact_id", String.valueOf(id), "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", phone);
        }
        for (String email : emails) {
            insert("data", "contact_id", String.valueOf(id), "mimetype", Email.CONTENT_ITEM_TYPE, "data1", email);
        }
        return id;
    }

    public void addGroup(String title, long... memberIds) {
        long id = insert("groups", "title", title);
        for (long member : memberIds) {
            // Each membership row stores the group's row ID as text in data1.
            insert("data", "contact_id", String.valueOf(member), "mimetype", GroupMembership.CONTENT_ITEM_TYPE, "data1", String.valueOf(id));
        }
    }

    public void setProfile(String name) {
        insert("profile", "display_name", name);
    }

    private long insert(String table, String... namesAndValues) {
        ContentValues values = new ContentValues();
        // Arguments alternate name and value: for ("display_name", "Ann", "has_phone_number",
        // "1"), i takes the values 0 and 2.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        // Returns the new row ID, or -1 when SQLite rejects the row.
        return mDb.insert(table, null, values);
    }

    /** data/phones and data/emails are the data rows of that kind. Each cursor is kept for allCursorsClosed. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().size() > 1) {
            // Any URI with two or more segments is treated as a data kind: "emails" picks e-mail
            // rows and every other last segment picks phone rows. For example, data/phones with
            // selection "contact_id = ?" becomes the mimetype test AND (contact_id = ?).
            String kind = "mimetype = '" + (uri.getLastPathSegment().equals("emails") ? Email.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE) + "'";
            selection = selection == null ? kind : kind + " AND (" + selection + ")";
        }
        // The table is always the first path segment, with no grouping or having.
        Cursor cursor = mDb.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
        mCursors.add(cursor);
        return cursor;
    }

    public boolean allCursorsClosed() {
        for (Cursor cursor : mCursors) {
            if (!cursor.isClosed()) {
                // One open cursor is enough to return false; with no cursors handed out, the
                // result is true.
                return false;
            }
        }
        return true;
    }

    /** A structured name gives its raw contact the display name. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(uri.getPathSegments().get(0), null, values);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            // The given name becomes the raw contact's display_name, which lets a test find the
            // app account's contact by name.
            mDb.execSQL("UPDATE raw_contacts SET display_name = ? WHERE _id = ?",
                    new Object[]{values.getAsString(StructuredName.GIVEN_NAME), values.getAsLong("raw_contact_id")});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void shutdown() {
        // Closing the in-memory database discards all its tables.
        mDb.close();
    }
}
