package com.vc.utils.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

/**
 * The device's address book for tests: the contacts provider's tables and URIs that the contact
 * helpers use, in an in-memory SQLite database.
 */
public class DeviceContactsProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    /** Registers a new, empty address book and returns it. */
    public static DeviceContactsProvider install() {
        return Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        String photo = ", photo_id TEXT, photo_uri TEXT, photo_thumb_uri TEXT)";
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER" + photo);
        mDb.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY, display_name TEXT" + photo);
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, "
                + "mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, display_name TEXT)");
        mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT, account_type TEXT, sourceid TEXT)");
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, display_name TEXT)");
        mDb.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER)");
        return true;
    }

    /** A device contact with its phone numbers and e-mail addresses. */
    public long addContact(String name, String[] phones, String... emails) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("has_phone_number", phones.length > 0 ? 1 : 0);
        long id = mDb.insert("contacts", null, contact);
        for (String phone : phones) {
            addData(id, Phone.CONTENT_ITEM_TYPE, phone);
        }
        for (String email : emails) {
            addData(id, Email.CONTENT_ITEM_TYPE, email);
        }
        return id;
    }

    public long addGroup(String title, long... memberIds) {
        ContentValues group = new ContentValues();
        group.put("title", title);
        long id = mDb.insert("groups", null, group);
        for (long member : memberIds) {
            addData(member, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(id));
        }
        return id;
    }

    public void setProfile(String name) {
        ContentValues profile = new ContentValues();
        profile.put("display_name", name);
        mDb.insert("profile", null, profile);
    }

    private void addData(long contactId, String mimeType, String data1) {
        ContentValues data = new ContentValues();
        data.put("contact_id", contactId);
        data.put("mimetype", mimeType);
        data.put("data1", data1);
        mDb.insert("data", null, data);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(0);
        if (uri.getPathSegments().size() > 1) {
            String kind = uri.getPathSegments().get(1).equals("emails") ? Email.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE;
            String kindSelection = "mimetype = '" + kind + "'";
            selection = selection == null ? kindSelection : kindSelection + " AND (" + selection + ")";
        }
        return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        long id = mDb.insert(table, null, values);
        if (table.equals("data") && StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            ContentValues name = new ContentValues();
            name.put("display_name", values.getAsString(StructuredName.GIVEN_NAME));
            mDb.update("raw_contacts", name, "_id = ?", new String[]{values.getAsString("raw_contact_id")});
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
}
