/*
 * Writes app-owned entries into the Android contacts provider under the account App.ACCOUNT_NAME /
 * App.ACCOUNT_TYPE. Each write is one ContentProviderOperation batch: it inserts a raw contact,
 * inserts a Settings row that makes the account's ungrouped contacts visible, and adds data rows
 * that reference that raw contact. Both writers return early without READ_CONTACTS and
 * WRITE_CONTACTS. Both skip the insert when a raw contact of that account already has the same
 * display name. Every URI carries the sync-adapter flag. The class also returns the online peers
 * from the profile's contacts image.
 */
package com.vc.utils.contacts;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.PeerStatus;

import java.util.ArrayList;
import java.util.List;

public class ContactsManager {

    /**
     * Custom data kind for the call rows. DATA3 holds the label text built below, and DATA4 the
     * number or login.
     */
    private static String MIMETYPE = "vnd.android.cursor.item/trueconf";

    /**
     * Creates a raw contact under the app account, named displayName, unless one with that
     * display name already exists. It returns silently without both contact permissions.
     */
    public static void addField(Context context, String displayName, String rawNumber) {
        //Если нет разрешения
        if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            return;
        }

        ContentResolver cr = context.getContentResolver();
        //Если Имя и аккаунт трубка уже есть - ничего не делаем
        Cursor cursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                null,
                ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND " +
                        ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?  AND " +
                        ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?",
                new String[]{App.ACCOUNT_NAME, App.ACCOUNT_TYPE, displayName}, null);
        // Only a raw contact of this account with the same primary display name counts as a match.
        // Same-named contacts of other accounts don't block the insert.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

            // This insert must stay at index 0, because each later data row uses
            // withValueBackReference(RAW_CONTACT_ID, 0) to pick up its new id when the batch runs.
            operationList.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.RawContacts.CONTENT_URI, true))
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, App.ACCOUNT_NAME)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, App.ACCOUNT_TYPE)
                    .build());

            // A fresh Settings insert with UNGROUPED_VISIBLE = 1 for the account is queued with
            // each new contact.
            operationList.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI, true))
                    .withValue(ContactsContract.Settings.ACCOUNT_NAME, App.ACCOUNT_NAME)
                    .withValue(ContactsContract.Settings.ACCOUNT_TYPE, App.ACCOUNT_TYPE)
                    .withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, 1)
                    .build());

            operationList.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, displayName)
                    .build());

            operationList.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
                    .withValue(ContactsContract.Data.DATA3, "call trueconf (" + rawNumber + ")")
                    .withValue(ContactsContract.Data.DATA4, rawNumber)
                    .build());

            try {
                // A batch failure is printed and swallowed, so the caller gets no sign that
                // nothing was written.
                cr.applyBatch(ContactsContract.AUTHORITY, operationList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // если такой контакт уже есть, не добавляем его заново
    public static void addContact(Context context, String login, String rawNumber, String displayName) {
        // если нет разрешения
        if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            // Returns before any query if either contact permission is missing.
            return;
        }

        // The method first looks up login through PhoneLookup. If the device already has a
        // matching contact, that contact's name replaces displayName, so the new raw contact
        // reuses it. If no name is left, nothing is written.
        ContentResolver contentResolver = context.getContentResolver();

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        //ищем контакт с этим номером на устройстве
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(login));

        String[] projection = new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME
        };

        // Set only when the lookup returns at least one row, which gates the second query below.
        boolean userExists = false;
        String userName = null;
        Cursor cur = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    userExists = true;
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        if (userExists) {
            String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";

            String[] selectionArgs = new String[]{login};

            String[] projection1 = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

            // Queries the same lookup URI again for just the display name, with an extra NUMBER =
            // login selection. The first row's name is used.
            Cursor myCursor = contentResolver.query(uri, projection1, selection, selectionArgs, null);

            if ((myCursor != null) && myCursor.moveToFirst()) {
                userName = myCursor.getString(myCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            }
            if (myCursor != null) {
                myCursor.close();
            }
        }

        // An existing device contact's name wins over the displayName passed in.
        if (userName != null) {
            displayName = userName;
        }
        if (displayName == null) //якщо дисплей нейм пустой, то запис не добавляем
        {
            return;
        }

        //если Имя и аккаунт трубка уже есть - ничего не делаем
        Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                null,
                ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND " +
                        ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?  AND " +
                        ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?",
                new String[]{App.ACCOUNT_NAME, App.ACCOUNT_TYPE, displayName}, null);

        // Same duplicate check as in addField, but against the name resolved above.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
        } else {
            // Index 0 again; the four data rows below refer back to it, so this order must be
            // kept.
            operationList.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.RawContacts.CONTENT_URI, true))
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, App.ACCOUNT_NAME)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, App.ACCOUNT_TYPE)
                    .build());

            operationList.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI, true))
                    .withValue(ContactsContract.Settings.ACCOUNT_NAME, App.ACCOUNT_NAME)
                    .withValue(ContactsContract.Settings.ACCOUNT_TYPE, App.ACCOUNT_TYPE)
                    .withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, 1)
                    .build());

            operationList.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, displayName)
                    .build());

            // A standard Phone row holding login, so the entry also carries an ordinary phone
            // number.
            operationList.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, login)
                    .build());

            // Two custom rows are written: this one labelled plain "call trueconf" with rawNumber,
            // and the next with login in the label. For example, login "alice" gives "call
            // trueconf (alice)".
            operationList.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
                    .withValue(ContactsContract.Data.DATA3, "call trueconf")
                    .withValue(ContactsContract.Data.DATA4, rawNumber)
                    .build());

            operationList.add(ContentProviderOperation.newInsert(
                    addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
                    .withValue(ContactsContract.Data.DATA3, "call trueconf (" + login + ")")
                    .withValue(ContactsContract.Data.DATA4, login)
                    .build());

            try {
                contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // On this branch the cursor is closed only here, after the batch has run or
                // failed.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * When isSyncOperation is true, appends CALLER_IS_SYNCADAPTER=true, which marks the write as
     * coming from the account's sync adapter. When it is false, the URI is returned as is.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
        if (isSyncOperation) {
            return uri.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();
        }
        return uri;
    }


    /**
     * Returns the peer list of the profile's contacts image filtered by PeerStatus.ONLINE's int
     * code, as a raw List.
     */
    public static List getAvailableOnline() {
        return MyProfile.getContacts().getImageOfContacts(PeerStatus.ONLINE.toInt()).getPeerList();
    }

}
