package com.vc.tasks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.vc.data.contacts.common.Contact;
import com.vc.data.struct.T9Trie;
import com.vc.model.ContactsManager;
import com.vc.utils.contacts.PhoneInfoHelper;

/**
 * AsyncTask that builds the T9 search dictionary of the device's address book. A contact is
 * entered under its display name from each word on, and under the digits of each phone number.
 */
public class T9DictionaryLoadTask extends AsyncTask<Void, Void, T9Trie> {
    /**
     * Called on the UI thread from onPostExecute.
     */
    public interface TaskListener {
        void onT9DictionaryLoaded(T9Trie dictionary);
    }

    /**
     * The keys of a phone pad, digit 0 to 9; each key also stands for itself.
     */
    private static final String T9_ALPHABET = "0+,1,2abc,3def,4ghi,5jkl,6mno,7pqrs,8tuv,9wxyz";
    private static final String T9_ALPHABET_SEPARATOR = ",";

    private final Context mContext;
    private final TaskListener mListener;

    public T9DictionaryLoadTask(Context context, TaskListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    /**
     * Without the READ_CONTACTS permission the dictionary holds no contacts.
     */
    @Override
    protected T9Trie doInBackground(Void... params) {
        T9Trie dictionary = new T9Trie();
        dictionary.addT9Alphabet(T9_ALPHABET, T9_ALPHABET_SEPARATOR);
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            return dictionary;
        }
        for (Contact contact : PhoneInfoHelper.getInstance().getContacts(mContext)) {
            if (isCancelled()) {
                break;
            }
            ContactsManager.SearchContact searchContact = new ContactsManager.SearchContact(contact.getId());
            searchContact.setDisplayName(contact.getDisplayName());
            insertName(dictionary, contact.getDisplayName(), searchContact);
            for (Object number : contact.getPhoneNumberList()) {
                searchContact.addPhoneNumber((String) number);
                dictionary.insert(((String) number).replaceAll("[^0-9]", ""), searchContact);
            }
        }
        return dictionary;
    }

    @Override
    protected void onPostExecute(T9Trie dictionary) {
        if (mListener != null) {
            mListener.onT9DictionaryLoaded(dictionary);
        }
    }

    /**
     * "Ann Lee Smith" is inserted as "ann lee smith", "lee smith" and "smith".
     */
    private static void insertName(T9Trie dictionary, String displayName, T9Trie.T9SearchableObject object) {
        if (displayName == null) {
            return;
        }
        String name = displayName.trim();
        while (name.length() > 0) {
            dictionary.insert(name, object);
            int space = name.indexOf(' ');
            name = space < 0 ? "" : name.substring(space + 1).trim();
        }
    }
}
