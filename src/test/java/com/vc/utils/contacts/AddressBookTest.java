/*
 * Tests the contact helpers against DeviceContactsProvider, installed under the contacts authority
 * with contact permissions granted and a fixed ANDROID_ID. PhoneInfoHelper reads contacts, groups
 * and the profile. InternalAliasesHelper turns e-mails and numbers into aliases, and
 * T9DictionaryLoadTask builds the search trie. Each test fills the provider first and then reads
 * through these helpers. tearDown resets the static account fields, drops the EventBus
 * subscription and closes the provider's database.
 */
package com.vc.utils.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import com.vc.app.App;
import com.vc.data.contacts.common.Contact;
import com.vc.data.struct.T9Trie;
import com.vc.intent.EventT9DictionaryLoaded;
import com.vc.model.ContactsManager;
import com.vc.tasks.T9DictionaryLoadTask;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    /**
     * A US number in national format; the tests show it turned into "+16502530000" and "+1
     * 650-253-0000".
     */
    private static final String NUMBER = "(650) 253-0000";
    private Context context;
    private DeviceContactsProvider book;
    private EventT9DictionaryLoaded dictionaryLoaded;

    public void onEvent(EventT9DictionaryLoaded event) {
        dictionaryLoaded = event;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        App.AppContext = context;
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Gives every test the same device ID unless the test sets its own.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        book = DeviceContactsProvider.install();
    }

    @After
    public void tearDown() {
        // Tests set these static account fields, so they are put back to empty strings.
        App.ACCOUNT_NAME = "";
        App.ACCOUNT_TYPE = "";
        EventBus.getDefault().unregister(this);
        book.shutdown();
    }

    private static Contact find(ArrayList<Contact> contacts, long id) {
        for (Contact contact : contacts) {
            if (contact.getId() == id) {
                return contact;
            }
        }
        // Fails the test outright when the ID is missing, instead of returning null.
        throw new AssertionError("no contact " + id);
    }

    @Test
    public void readsContactsGroupsAndProfileAndBuildsAliases() {
        long ann = book.addContact("Ann Lee", new String[]{NUMBER, "12"}, "ann@example.com");
        long bob = book.addContact("Bob", new String[0]);
        book.addGroup("Friends", ann);
        book.setProfile("Me");
        // Sets the SIM country to "us" before createAliases, which takes its country from
        // DefaultCountry.getUserCountry.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("us");

        PhoneInfoHelper helper = PhoneInfoHelper.getInstance();
        ArrayList<Contact> contacts = helper.getContacts(context);
        assertEquals(2, contacts.size());
        assertEquals("Friends", find(contacts, ann).getGroup().title);
        // Both of Ann's numbers come back as stored, before any formatting.
        assertEquals(new HashSet<>(Arrays.asList(NUMBER, "12")), find(contacts, ann).getPhoneNumberList());
        assertEquals("Bob", find(contacts, bob).getDisplayName());
        assertEquals("Me", helper.getProfileInfo(context).getDisplayName());
        assertEquals(1, helper.getGroups(context).size());

        Pair<String[], String[]> aliases = InternalAliasesHelper.createAliases(contacts, DefaultCountry.getUserCountry());
        // The e-mail becomes a "#mailto:" alias and NUMBER becomes "+16502530000". "12" yields no
        // alias and Bob adds none, so there are two aliases, both named Ann Lee.
        assertArrayEquals(new String[]{"#mailto:ann@example.com", "+16502530000"}, aliases.first);
        assertArrayEquals(new String[]{"Ann Lee", "Ann Lee"}, aliases.second);
        // createAliases also rewrites Ann's numbers: NUMBER is now "+1 650-253-0000" and "12" is
        // gone.
        assertEquals(new HashSet<>(Arrays.asList("+1 650-253-0000")), find(contacts, ann).getPhoneNumberList());
    }

    @Test
    public void aProtectedDeviceShowsOnlyThePublicGroup() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        long ann = book.addContact("Ann", new String[]{NUMBER});
        book.addContact("Bob", new String[]{"+1 650-253-0001"});
        // no public group yet: no contact is shown
        assertEquals(0, PhoneInfoHelper.getInstance().getContacts(context).size());
        // Adding the MTPA group with Ann, plus an empty Family group, makes Ann the only contact
        // shown.
        book.addGroup("MTPA", ann);
        book.addGroup("Family");

        ArrayList<Contact> contacts = PhoneInfoHelper.getInstance().getContacts(context);
        assertEquals(1, contacts.size());
        assertEquals("Ann", contacts.get(0).getDisplayName());
        assertEquals("MTPA", contacts.get(0).getGroup().title);
    }

    @Test
    public void deviceNumbersAreWrittenOnceUnderTheAppAccount() {
        App.ACCOUNT_NAME = "user";
        App.ACCOUNT_TYPE = "com.vc.test.account";
        ContentValues account = new ContentValues();
        account.put(RawContacts.ACCOUNT_NAME, App.ACCOUNT_NAME);
        account.put(RawContacts.ACCOUNT_TYPE, App.ACCOUNT_TYPE);
        context.getContentResolver().insert(RawContacts.CONTENT_URI, account);
        book.addContact("Ann", new String[]{NUMBER});

        // Called twice to show that the device numbers are written only once.
        PhoneInfoHelper.getInstance().getContacts(context);
        PhoneInfoHelper.getInstance().getContacts(context);

        Cursor raw = context.getContentResolver().query(RawContacts.CONTENT_URI, null,
                "account_type = ? AND display_name = ?", new String[]{App.ACCOUNT_TYPE, "Ann"}, null);
        assertEquals(1, raw.getCount());
        raw.close();
        Cursor data = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.DATA4},
                "data4 IS NOT NULL", null, null);
        assertTrue(data.moveToFirst());
        assertEquals(NUMBER, data.getString(0));
        assertEquals(1, data.getCount());
        data.close();
        // Every cursor the provider handed out during both reads has been closed.
        assertTrue(book.allCursorsClosed());
    }

    @Test
    public void equalContactsHashAlike() {
        Contact named = new Contact(5);
        named.setDisplayName("Ann");
        Contact withPhone = new Contact(5);
        withPhone.setHasPhoneNumber(true);
        withPhone.addPhoneNumber("12");
        // Three contacts with id 5 but different name and phone fields make one set entry, so
        // equality and hashing don't depend on those fields.
        assertEquals(1, new HashSet<>(Arrays.asList(named, withPhone, new Contact(5))).size());
    }

    @Test
    public void t9DictionaryOfTheAddressBook() throws Exception {
        book.addContact("Ann Lee", new String[]{NUMBER});
        // Registered only in this test, so the posted EventT9DictionaryLoaded is caught here.
        EventBus.getDefault().register(this);
        T9Trie[] loaded = new T9Trie[1];
        new T9DictionaryLoadTask(context, dictionary -> {
            loaded[0] = dictionary;
            ContactsManager.getInstance().onT9DictionaryLoaded(dictionary);
        }).execute().get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dictionaryLoaded != null);
        Field cache = T9Trie.class.getDeclaredField("mNodesCache");
        cache.setAccessible(true);
        // The cache keys are the full lower-case name, the name from its second word on, and the
        // number's digits alone.
        assertEquals(new HashSet<>(Arrays.asList("ann lee", "lee", "6502530000")), ((Map) cache.get(loaded[0])).keySet());
    }
}
