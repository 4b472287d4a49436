/*
 * A minimal variant that fills contacts with display name, phone flag and photo id from the
 * Contacts table only. It reads no photo URIs, phones or emails. getProfileInfo returns null, and
 * printDirectoryInfo does nothing, so printAllInfo prints no directory rows through it.
 */
package com.vc.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

import com.vc.data.contacts.common.Contact;

import java.util.HashMap;

public class PhoneInfoHelperBaseImpl extends PhoneInfoHelper {

    protected PhoneInfoHelperBaseImpl(boolean debugMode) {
        super(debugMode);
    }

    @Override
    public Contact getProfileInfo(Context context) {
        return null;
    }

    @Override
    protected void printDirectoryInfo(Context context) {

    }

    @Override
    protected void getBaseContactInfo(Context context, HashMap contactsMap, String selection, String[] selectionArgs) {
        // A null selection reads every contact, otherwise only the ids that getContactsById put in
        // the IN filter.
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
        while (cursor.moveToNext()) {
            String name = cursor.getString(nameIndex);
            String id = cursor.getString(idIndex);
            String photoId = cursor.getString(photoIdIndex);
            // Any HAS_PHONE_NUMBER value above zero counts as having a phone.
            boolean hasPhone = cursor.getInt(hasPhoneNumberIndex) > 0;
            // Ids seeded by getContactsById are updated in place; rows for other ids get a new
            // Contact.
            if (!contactsMap.containsKey(id)) contactsMap.put(id, new Contact(id));
            Contact contact = (Contact) contactsMap.get(id);
            contact.setDisplayName(name);
            contact.setHasPhoneNumber(hasPhone);
            contact.setPhotoId(photoId);
        }
        cursor.close();
    }
}
