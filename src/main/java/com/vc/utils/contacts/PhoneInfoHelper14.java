/*
 * Reads contact data on API 14 and up, where the device owner's profile table exists.
 * getProfileInfo copies the first profile row into ContentValues and builds a Contact from the
 * fields present. getBaseContactInfo fills the shared map with base columns, then runs per-contact
 * queries for every phone number and email. When an account exists and a stored preference asks
 * for it, each contact's first phone number is also passed to ContactsManager.addField;
 * putNeedAddAccount is called once before any contact row is read.
 */
package com.vc.utils.contacts;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Directory;
import android.provider.ContactsContract.Profile;
import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.contacts.common.Contact;
import com.vc.data.preference.PreferencesManager;

import java.util.HashMap;

@TargetApi(14)
public class PhoneInfoHelper14 extends PhoneInfoHelper {

    private static final String TAG = "PhoneInfoHelper14";

    protected PhoneInfoHelper14(boolean debugMode) {
        super(debugMode);
    }

    @Override
    public Contact getProfileInfo(Context context) {
        // Limits the query to the columns getProfileContactInfo reads.
        String[] PROFILE_COLUMNS = {
                Profile._ID,
                Profile.DISPLAY_NAME,
                Profile.PHOTO_ID,
                Profile.PHOTO_URI,
                Profile.PHOTO_THUMBNAIL_URI,
                Profile.HAS_PHONE_NUMBER
        };
        ContentValues contentValues = null;
        Cursor cursor = context.getContentResolver().query(Profile.CONTENT_URI, PROFILE_COLUMNS, null, null, null);
        try {
            // Only the first profile row is used. With no row, contentValues stays null and the
            // method returns null.
            if (cursor.moveToFirst()) {
                contentValues = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Filed get cursor info");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return getProfileContactInfo(contentValues);
    }

    /**
     * Each field is set only if its key is present, so a partly filled row still gives a Contact
     * as long as its id is present.
     */
    private Contact getProfileContactInfo(ContentValues contentValues) {
        if (contentValues == null) return null;
        Long id = null;
        if (contentValues.containsKey(Profile._ID))
            id = contentValues.getAsLong(Profile._ID);
        // A null id column gives a null id here, so no contact is returned.
        if (id == null) return null;
        Contact contact = new Contact(id.longValue());
        if (contentValues.containsKey(Profile.DISPLAY_NAME)) {
            String name = contentValues.getAsString(Profile.DISPLAY_NAME);
            if (!TextUtils.isEmpty(name)) {
                contact.setDisplayName(name);
            }
        }
        // Unlike the name and URIs, the photo id has no empty check, so a null value is passed on
        // as it is.
        if (contentValues.containsKey(Profile.PHOTO_ID))
            contact.setPhotoId(contentValues.getAsLong(Profile.PHOTO_ID));

        if (contentValues.containsKey(Profile.PHOTO_URI)) {
            String photoUri = contentValues.getAsString(Profile.PHOTO_URI);
            if (!TextUtils.isEmpty(photoUri)) {
                contact.setPhotoUri(photoUri);
            }
        }
        // Phone.PHOTO_THUMBNAIL_URI has the same column name as Profile.PHOTO_THUMBNAIL_URI, so it
        // finds the projected thumbnail column.
        if (contentValues.containsKey(Phone.PHOTO_THUMBNAIL_URI)) {
            String photo_thumb_uri = contentValues.getAsString(Phone.PHOTO_THUMBNAIL_URI);
            if (!TextUtils.isEmpty(photo_thumb_uri)) {
                contact.setPhotoThumbnailUri(photo_thumb_uri);
            }
        }
        if (contentValues.containsKey(Profile.HAS_PHONE_NUMBER))
            contact.setHasPhoneNumber(contentValues.getAsBoolean(Profile.HAS_PHONE_NUMBER));

        return contact;
    }

    @Override
    protected void printDirectoryInfo(Context context) {
        printDataForUri(context, Directory.CONTENT_URI);
    }

    /**
     * Reads the contacts the selection lets through and adds them to the map. Each contact costs up
     * to two further queries, one for phones and one for emails.
     */
    @Override
    protected void getBaseContactInfo(Context context, HashMap contactsMap, String selection, String[] selectionArgs) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Contacts.CONTENT_URI, null, selection, selectionArgs, null);
        int nameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
        int hasPhoneNumberIndex = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
        int idIndex = cursor.getColumnIndex(Contacts._ID);
        int photoIdIndex = cursor.getColumnIndex(Contacts.PHOTO_ID);
        int photoUriIndex = cursor.getColumnIndex(Contacts.PHOTO_URI);
        int photoThumbIndex = cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI);
        PreferencesManager prefs = new PreferencesManager(context);
        // Worked out once per call, so either every contact in the pass goes to addField or none
        // does. The preference is written before the loop starts.
        boolean isAddAccount = App.checkIsAccountExist() && prefs.getNeedAddAccount();
        if (isAddAccount) {
            prefs.putNeedAddAccount();
        }
        while (cursor.moveToNext()) {
            String name = cursor.getString(nameIndex);
            String id = cursor.getString(idIndex);
            String photoId = cursor.getString(photoIdIndex);
            String photoUri = cursor.getString(photoUriIndex);
            String photoThumb = cursor.getString(photoThumbIndex);
            boolean hasPhone = cursor.getInt(hasPhoneNumberIndex) > 0;
            // Ids seeded by getContactsById are updated in place; rows for unseeded ids, as with a
            // null selection, get a new Contact.
            if (!contactsMap.containsKey(id)) contactsMap.put(id, new Contact(id));
            Contact contact = (Contact) contactsMap.get(id);
            contact.setDisplayName(name);
            contact.setHasPhoneNumber(hasPhone);
            contact.setPhotoId(photoId);
            contact.setPhotoUri(photoUri);
            contact.setPhotoThumbnailUri(photoThumb);
            // Phones are queried only when HAS_PHONE_NUMBER is above zero.
            if (hasPhone) {
                Cursor crPhone = cr.query(Phone.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);
                if (crPhone != null && crPhone.moveToFirst()) {
                    String phoneNumber = crPhone.getString(crPhone.getColumnIndex(Data.DATA1));
                    contact.addPhoneNumber(phoneNumber);
                    // Only the first phone number of each contact is handed to addField, together
                    // with the contact's display name.
                    if (isAddAccount) {
                        ContactsManager.addField(context, name, phoneNumber);
                    }
                    // The remaining numbers are appended in cursor order after the first one.
                    while (crPhone.moveToNext()) {
                        String nextPhoneNumber = crPhone.getString(crPhone.getColumnIndex(Data.DATA1));
                        contact.addPhoneNumber(nextPhoneNumber);
                    }
                    crPhone.close();
                } else {
                    // If the phone query returns no row, the flag is set back to false so it
                    // matches the phones actually read.
                    contact.setHasPhoneNumber(false);
                    if (crPhone != null) {
                        crPhone.close();
                    }
                }
            }
            // Emails are queried for every contact, whether or not it has a phone.
            Cursor crEmails = cr.query(Email.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);
            if (crEmails != null && crEmails.moveToFirst()) {
                String email = crEmails.getString(crEmails.getColumnIndex(Data.DATA1));
                contact.addEmail(email);
                while (crEmails.moveToNext()) {
                    String nextEmail = crEmails.getString(crEmails.getColumnIndex(Data.DATA1));
                    contact.addEmail(nextEmail);
                }
                crEmails.close();
            }
            if (crEmails != null) {
                crEmails.close();
            }
        }
        cursor.close();
    }
}
