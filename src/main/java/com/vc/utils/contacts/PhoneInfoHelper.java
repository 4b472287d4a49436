/*
 * Reads groups and contacts from the Android contacts provider and joins them. getGroups loads
 * group rows, optionally filtered by title, and then attachContactsToGroups fills each group with
 * the contact ids from its membership rows. getContacts gathers those ids, lets the subclass's
 * getBaseContactInfo fill a map of Contact objects keyed by id, and then tags each contact with
 * every group that lists it. Private-info protection applies outside debug mode when the device's
 * Android id is empty or is in a fixed set. Under protection, groups are narrowed to the one
 * titled MTPA and contacts to that group's members. The remaining protected methods dump provider
 * tables for inspection.
 */
package com.vc.utils.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;

import com.vc.data.contacts.common.Contact;
import com.vc.data.contacts.common.Group;
import com.vc.hwlib.DeviceInfo;
import com.vc.utils.db.QueryBuilder;
import com.vc.utils.log.TraceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class PhoneInfoHelper {

    protected static final boolean PRINT_LOG = false;
    private static final String TAG = "PhoneInfoHelper";
    // Devices on which only the public test group is exposed
    private static final HashSet MY_DEVICE_ANDROID_ID_SET = new HashSet();

    /**
     * Holds one placeholder, which getGroups fills with the requested group title.
     */
    private static final String GROUPS_TITLE_SELECTION = Groups.TITLE + " = ?";

    /**
     * The only group title getGroups will query while protection is on.
     */
    private static final String MY_TEST_PUBLIC_ACCESS_GROUP = "MTPA";

    static {
        MY_DEVICE_ANDROID_ID_SET.add("6555f487ca92921d");
        MY_DEVICE_ANDROID_ID_SET.add("6a6c0ef8209a1176");
        MY_DEVICE_ANDROID_ID_SET.add("df46ab01a5dcdb63");
    }

    /**
     * When true, isNeedProtectPrivateInfo returns false before the device id is read, so every
     * group and contact can be read.
     */
    private final boolean mDebugMode;

    protected PhoneInfoHelper(boolean debugMode) {
        this.mDebugMode = debugMode;
    }

    /**
     * Passes false as the debug mode, so protection depends on the device's Android id.
     */
    public static PhoneInfoHelper getInstance() {
        return getInstance(false);
    }

    /**
     * Always builds PhoneInfoHelper14 whatever the flag, and the flag becomes that instance's
     * debug mode.
     */
    private static PhoneInfoHelper getInstance(boolean fullInfo) {
        return new PhoneInfoHelper14(fullInfo);
    }

    public abstract Contact getProfileInfo(Context context);

    /**
     * Loads groups with their members attached before reading contacts. With protection off the id
     * set is null, so the subclass reads every contact and the groups only tag them.
     */
    public ArrayList<Contact> getContacts(Context context) {
        ArrayList<Group> groups = getGroups(context);
        return getContacts(context, groups, isNeedProtectPrivateInfo());
    }

    /**
     * Reads just the ids listed in the group. Because getContactsById seeds the map with every
     * listed id, each id is returned and tagged, even if the query gave it nothing beyond its id.
     * An empty list gives an empty result.
     */
    public ArrayList<Contact> getContacts(Context context, Group group) {
        HashSet idList = group.getContactIdList();
        HashMap contactsMap = getContactsById(context, idList);
        for (String key : (Iterable<String>) idList) {
            if (contactsMap.containsKey(key)) {
                ((Contact) contactsMap.get(key)).setGroup(group);
            }
        }
        return new ArrayList(contactsMap.values());
    }

    /**
     * A contact listed by several groups gets setGroup once per group, in the order of the groups
     * list.
     */
    public ArrayList<Contact> getContacts(Context context, ArrayList<Group> groups, boolean isNeedProtectPrivateInfo) {
        // A null set means no id filter, so all contacts are read. With protection on, only the
        // members of attached groups are read; if no MTPA group exists the set is empty and no
        // contact is returned.
        HashSet contactIdSet = isNeedProtectPrivateInfo ? getContactIdSet(groups) : null;
        HashMap contactsMap = getContactsById(context, contactIdSet);
        for (Group element : groups) {
            for (String key : (Iterable<String>) element.getContactIdList()) {
                if (contactsMap.containsKey(key)) {
                    ((Contact) contactsMap.get(key)).setGroup(element);
                }
            }
        }
        return new ArrayList(contactsMap.values());
    }

    /**
     * A null title means getGroups reads every group.
     */
    public ArrayList<Group> getGroups(Context context) {
        String groupShow;
        if (isNeedProtectPrivateInfo()) {
            groupShow = MY_TEST_PUBLIC_ACCESS_GROUP;
        } else {
            groupShow = null;
        }
        return getGroups(context, groupShow, true);
    }

    public ArrayList<Group> getGroups(Context context, String groupShow, boolean attachGroup) {
        ArrayList<Group> groups = new ArrayList<>();
        // Under protection, any title other than MTPA, including null or empty, returns an empty
        // list without a query. For example, "Friends" on a protected device gives no groups.
        if (isNeedProtectPrivateInfo() && (TextUtils.isEmpty(groupShow) || !groupShow.equals(MY_TEST_PUBLIC_ACCESS_GROUP))) {
            return groups;
        }
        String selection;
        String[] selectionArgs;
        // An empty title leaves the query unfiltered, so every group row is read.
        if (TextUtils.isEmpty(groupShow)) {
            selectionArgs = null;
            selection = null;
        } else {
            selection = GROUPS_TITLE_SELECTION;
            selectionArgs = new String[]{groupShow};
        }
        String[] projection = new String[]{Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.SOURCE_ID};
        Uri uri = Groups.CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
        int idIndex = cursor.getColumnIndex(Groups._ID);
        int titleIndex = cursor.getColumnIndex(Groups.TITLE);
        int accountNameIndex = cursor.getColumnIndex(Groups.ACCOUNT_NAME);
        int accountTypeIndex = cursor.getColumnIndex(Groups.ACCOUNT_TYPE);
        int sourceIdIndex = cursor.getColumnIndex(Groups.SOURCE_ID);
        while (cursor.moveToNext()) {
            String id = cursor.getString(idIndex);
            String title = cursor.getString(titleIndex);
            String accountName = cursor.getString(accountNameIndex);
            String accountType = cursor.getString(accountTypeIndex);
            String sourceId = cursor.getString(sourceIdIndex);
            groups.add(new Group(id, title, accountName, accountType, sourceId));
        }
        cursor.close();
        // Membership is read with a second query after the groups cursor is closed. When
        // attachGroup is false, the contact id lists stay as the Group constructor left them.
        if (attachGroup) {
            attachContactsToGroups(context, groups);
        }
        return groups;
    }

    /**
     * The device id is read on every call, so the answer is not cached between getGroups and
     * getContacts.
     */
    private boolean isNeedProtectPrivateInfo() {
        boolean protectPrivateInfo = false;
        if (mDebugMode) {
            return false;
        }
        String androidId = DeviceInfo.getAndroidId();
        // An empty or missing Android id also turns protection on.
        if (TextUtils.isEmpty(androidId) || MY_DEVICE_ANDROID_ID_SET.contains(androidId)) {
            protectPrivateInfo = true;
        }
        return protectPrivateInfo;
    }

    /**
     * Groups whose member list was never attached add nothing. Ids shared by several groups
     * collapse into one entry of the set.
     */
    protected HashSet getContactIdSet(ArrayList<Group> groups) {
        HashSet idSet = new HashSet();
        for (Group group : groups) {
            if (group.isContactIdListAttached()) {
                idSet.addAll(group.getContactIdList());
            }
        }
        return idSet;
    }

    /**
     * Builds a map keyed by contact id. Every requested id is put in first as a bare Contact, so
     * ids the query does not return still appear. A null set gives no selection and an empty
     * starting map, and the subclass decides which rows to add. An empty set asks for no contact,
     * so the map stays empty and nothing is read. For three ids the IN statement gets three
     * arguments.
     */
    private HashMap getContactsById(Context context, HashSet contactIdSet) {
        String selection;
        String[] selectionArgs = null;
        if (contactIdSet == null || contactIdSet.size() <= 0) {
            selection = null;
        } else {
            int size = contactIdSet.size();
            selection = QueryBuilder.createInStatement(Contacts._ID, size);
            selectionArgs = (String[]) contactIdSet.toArray(new String[size]);
        }
        HashMap contactsMap = new HashMap();
        if (contactIdSet != null && contactIdSet.isEmpty()) {
            return contactsMap;
        }
        if (contactIdSet != null) {
            for (String id : (Iterable<String>) contactIdSet) {
                contactsMap.put(id, new Contact(id));
            }
        }
        getBaseContactInfo(context, contactsMap, selection, selectionArgs);
        return contactsMap;
    }

    protected abstract void getBaseContactInfo(Context context, HashMap contactsMap, String selection, String[] selectionArgs);

    protected abstract void printDirectoryInfo(Context context);

    /**
     * Replaces each group's contact id list with a new empty set before querying, so any earlier
     * members are dropped. For group ids "3" and "7" the arguments are the membership MIME type,
     * "3" and "7", matched against a two-placeholder IN statement on DATA1.
     */
    private void attachContactsToGroups(Context context, ArrayList<Group> groups) {
        Cursor cursor;
        String selection;
        ContentResolver contentResolver;
        String[] projection = new String[]{GroupMembership.GROUP_ROW_ID, GroupMembership.CONTACT_ID};
        int size = groups.size();
        HashMap groupMap = new HashMap();
        // The first argument is the membership MIME type, the group ids follow it.
        String[] groupIds = new String[size + 1];
        groupIds[0] = GroupMembership.CONTENT_ITEM_TYPE;
        Group group = null;
        for (int i = 0; i < size; i++) {
            group = groups.get(i);
            group.setContactIdList(new HashSet());
            // Keyed by group id so each membership row can find its group.
            groupMap.put(group.id, group);
            groupIds[i + 1] = group.id;
        }
        selection = Data.MIMETYPE + " = ? AND " + QueryBuilder.createInStatement(Data.DATA1, size);
        Uri uri = Data.CONTENT_URI;
        contentResolver = context.getContentResolver();
        cursor = contentResolver.query(uri, projection, selection, groupIds, null);
        // GroupMembership.GROUP_ROW_ID is the same column as Data.DATA1, so looking up DATA1 finds
        // the projected group id column.
        int groupRowIdIndex = cursor.getColumnIndex(Data.DATA1);
        int contactIdIndex = cursor.getColumnIndex(GroupMembership.CONTACT_ID);
        // The selection limits the rows to group memberships whose DATA1 is one of the given group
        // ids, so each row's group id is a key of groupMap.
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(contactIdIndex);
            ((Group) groupMap.get(cursor.getString(groupRowIdIndex))).addContactId(contactId);
        }
        cursor.close();
    }

    /**
     * Builds a second helper whose debug mode is the given flag and runs profile, contact and
     * group reads through it. This helper's own getGroups call passes a null title, which returns
     * an empty list under protection. Only the contacts go on to createAliases with the user's
     * country.
     */
    protected void printTestContactSend(Context context, boolean openComplete) {
        TraceHelper.printTraceMethodName("fullInfo = " + openComplete);
        PhoneInfoHelper phoneInfoHelper = PhoneInfoHelper.getInstance(openComplete);
        phoneInfoHelper.getProfileInfo(context);
        ArrayList contacts = phoneInfoHelper.getContacts(context);
        getGroups(context, null, true);
        phoneInfoHelper.getGroups(context);
        InternalAliasesHelper.createAliases(contacts, DefaultCountry.getUserCountry());
    }

    /**
     * Dumps the Data table ordered by DATA1. It then walks each group's matching data rows and
     * queries emails and phones for each contact id. Finally it dumps the other contact tables,
     * including the subclass's directory output.
     */
    protected void printAllInfo(Context context) {
        Cursor dataCursor = context.getContentResolver()
                .query(Data.CONTENT_URI, new String[]{"display_name", Data.CONTACT_ID, "data1"}, null, null, Data.DATA1);
        DatabaseUtils.dumpCursor(dataCursor);
        dataCursor.close();
        Cursor groupsCursor = context.getContentResolver()
                .query(Groups.CONTENT_URI, new String[]{Groups._ID, Groups.TITLE}, null, null, null);
        while (groupsCursor.moveToNext()) {
            String id = groupsCursor.getString(groupsCursor.getColumnIndex(Groups._ID));
            Cursor contactCursor = context.getContentResolver()
                    .query(Data.CONTENT_URI, new String[]{"display_name", Data.CONTACT_ID}, "data1 = ?", new String[]{id}, null);
            while (contactCursor.moveToNext()) {
                String contactId = contactCursor.getString(contactCursor.getColumnIndex(Data.CONTACT_ID));
                String name = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
                Cursor emailCursor = context.getContentResolver()
                        .query(Email.CONTENT_URI, null, "contact_id = ?", new String[]{contactId}, null);
                while (emailCursor.moveToNext()) {
                    String email = emailCursor.getString(emailCursor.getColumnIndex(Data.DATA1));
                }
                emailCursor.close();
                Cursor phoneCursor = context.getContentResolver()
                        .query(Phone.CONTENT_URI, null, "contact_id = ?", new String[]{contactId}, null);
                while (phoneCursor.moveToNext()) {
                    String number = phoneCursor.getString(phoneCursor.getColumnIndex(Data.DATA1));
                }
                phoneCursor.close();
            }
            contactCursor.close();
        }
        groupsCursor.close();
        printContacts(context);
        printDataForUri(context, Groups.CONTENT_URI);
        printDirectoryInfo(context);
        printDataForUri(context, RawContactsEntity.CONTENT_URI);
        printDataForUri(context, Data.CONTENT_URI);
        printDataForUri(context, Contacts.CONTENT_URI);
        printDataForUri(context, Contacts.CONTENT_FILTER_URI);
        printDataForUri(context, RawContacts.CONTENT_URI);
        printDataForUri(context, Contacts.CONTENT_GROUP_URI);
        printDataForUri(context, Contacts.CONTENT_LOOKUP_URI);
        printDataForUri(context, Contacts.CONTENT_STREQUENT_FILTER_URI);
        printDataForUri(context, Contacts.CONTENT_STREQUENT_URI);
        printDataForUri(context, Contacts.CONTENT_VCARD_URI);
        printDataForUri(context, Data.CONTENT_URI);
        printDataForUri(context, Phone.CONTENT_URI);
        printDataForUri(context, Phone.CONTENT_FILTER_URI);
        printDataForUri(context, Email.CONTENT_URI);
        printDataForUri(context, StructuredPostal.CONTENT_URI);
    }

    /**
     * Walks every contact. Emails are queried for each one, but phones only when HAS_PHONE_NUMBER
     * is above zero.
     */
    protected void printContacts(Context context) {
        boolean hasPhoneNumber;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("display_name"));
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            // parseInt throws if the column is null or not numeric.
            hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0;
            Cursor emailCursor = contentResolver.query(Email.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);
            while (emailCursor.moveToNext()) {
                String email = emailCursor.getString(emailCursor.getColumnIndex(Data.DATA1));
                String emailType = emailCursor.getString(emailCursor.getColumnIndex(Data.DATA4));
            }
            emailCursor.close();
            if (hasPhoneNumber) {
                Cursor phoneCursor = contentResolver.query(Phone.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);
                while (phoneCursor.moveToNext()) {
                    String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(Data.DATA1));
                    String phoneNumberDisplayName = phoneCursor.getString(phoneCursor.getColumnIndex("display_name"));
                }
                phoneCursor.close();
            }
        }
        cursor.close();
    }

    /**
     * A null projection and selection return every column and row, and dumpCursor writes them all
     * to standard output.
     */
    protected void printDataForUri(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        DatabaseUtils.dumpCursor(cursor);
        cursor.close();
    }

    /**
     * Reads all data rows of one contact, whatever their MIME type.
     */
    protected void showNames(Context context, String contactId) {
        ContentResolver contentResolver = context.getContentResolver();
        String where = "contact_id = ?";

        Cursor cursor = contentResolver.query(Data.CONTENT_URI, null, where, new String[]{contactId}, null);
        // getColumnIndexOrThrow throws IllegalArgumentException before any row is read if a column
        // is absent.
        int firstNameIndex = cursor.getColumnIndexOrThrow(Data.DATA2);
        int lastNameIndex = cursor.getColumnIndexOrThrow(Data.DATA3);
        int displayNameIndex = cursor.getColumnIndexOrThrow(Data.DATA1);
        int contactIdIndex = cursor.getColumnIndexOrThrow(Data.CONTACT_ID);

        while (cursor.moveToNext()) {
            // A failure while reading one row is printed and the loop moves on to the next row.
            try {
                String firstName = cursor.getString(firstNameIndex);
                String lastName = cursor.getString(lastNameIndex);
                String displayName = cursor.getString(displayNameIndex);
                String rowContactId = cursor.getString(contactIdIndex);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        cursor.close();
    }

}
