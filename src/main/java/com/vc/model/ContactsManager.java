/*
 * Eager singleton that receives a loaded T9 trie from T9DictionaryLoadTask, stores it, clears the
 * loading flag, and announces the load on the default EventBus. SearchContact is a Contact that
 * can be stored in that trie, built from either a numeric id or a SIP address.
 */
package com.vc.model;

import com.vc.app.App;
import com.vc.data.contacts.common.Contact;
import com.vc.data.preference.PreferencesManager;
import com.vc.data.struct.T9Trie;
import com.vc.intent.EventT9DictionaryLoaded;
import com.vc.tasks.T9DictionaryLoadTask;

import de.greenrobot.event.EventBus;

public class ContactsManager implements T9DictionaryLoadTask.TaskListener {
    private static final boolean PRINT_LOG = false;
    private static final String TAG = ContactsManager.class.getSimpleName();

    public static class SearchContact extends Contact implements T9Trie.T9SearchableObject {
        public SearchContact(long id) {
            super(id);
        }

        public SearchContact(String sipAddress) {
            super(sipAddress);
        }

        private String mSearchPattern;

    }
    private static final ContactsManager INSTANCE = new ContactsManager();

    /**
     * Replaced on each load callback; null until the first load finishes.
     */
    private T9Trie mT9Dictionary;
    private boolean mDictionaryLoading;

    /**
     * Built when the class initialises, because INSTANCE is created eagerly, so the App context
     * must already exist when ContactsManager is first touched.
     */
    private final PreferencesManager pm = new PreferencesManager(App.getAppContext());

    private ContactsManager() {
    }

    public static ContactsManager getInstance() {
        return INSTANCE;
    }

    // DICTIONARY TASK LISTENER
    @Override
    public void onT9DictionaryLoaded(T9Trie dictionary) {
        mT9Dictionary = dictionary;
        mDictionaryLoading = false;

        notifyT9DictionaryLoaded();
    }

    // EVENT BROADCASTING
    private void notifyT9DictionaryLoaded() {
        EventBus.getDefault().post(new EventT9DictionaryLoaded());
    }
}
