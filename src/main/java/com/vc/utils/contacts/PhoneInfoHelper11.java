/*
 * Fills contacts from the Contacts table with display name, phone flag, photo id and the photo URI
 * columns. getBaseContactInfo writes into the map that getContactsById prepared, adding rows for
 * ids not already in it. getProfileInfo returns null, and the directory dump reads
 * Directory.CONTENT_URI.
 */
package com.vc.utils.contacts;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Directory;

import com.vc.data.contacts.common.Contact;

import java.util.HashMap;

@TargetApi(11)
public class PhoneInfoHelper11 extends PhoneInfoHelper {

    @Override
    public Contact getProfileInfo(Context context) {
        return null;
    }

    protected PhoneInfoHelper11(boolean debugMode) {
        super(debugMode);
    }

    @Override
    protected void printDirectoryInfo(Context context) {
        printDataForUri(context, Directory.CONTENT_URI);
    }

    @Override
    protected void getBaseContactInfo(Context context, HashMap contactsMap, String selection, String[] selectionArgs) {
        // The selection comes from getContactsById: null reads every contact, otherwise an IN
        // filter on the requested ids.
        Cursor cursor = context.getContentResolver().query(
                Contacts.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null
        );
        int nameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
        int hasPhoneNumberIndex = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
        int idIndex = cursor.getColumnIndex(Contacts._ID);
        int photoIdIndex = cursor.getColumnIndex(Contacts.PHOTO_ID);
        int photoUriIndex = cursor.getColumnIndex(Contacts.PHOTO_URI);
        int photoThumbIndex = cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI);
        while (cursor.moveToNext()) {
            String name = cursor.getString(nameIndex);
            String id = cursor.getString(idIndex);
            String photoId = cursor.getString(photoIdIndex);
            String photoUri = cursor.getString(photoUriIndex);
            String photoThumb = cursor.getString(photoThumbIndex);
            // HAS_PHONE_NUMBER is stored as an integer; any value above zero counts as having a
            // phone.
            boolean hasPhone = cursor.getInt(hasPhoneNumberIndex) > 0;
            // Ids seeded by getContactsById are updated in place; other rows get a new Contact.
            if (!contactsMap.containsKey(id)) contactsMap.put(id, new Contact(id));
            Contact contact = (Contact) contactsMap.get(id);
            contact.setDisplayName(name);
            contact.setHasPhoneNumber(hasPhone);
            contact.setPhotoId(photoId);
            contact.setPhotoUri(photoUri);
            contact.setPhotoThumbnailUri(photoThumb);
        }
        cursor.close();
    }
}
