/*
 * Turns contacts into two parallel arrays: aliases and the display name for each one. Phone
 * numbers are first normalized in place by ContactNormalizer, then reduced to digits, '#' and '*'
 * with a leading '+'. Emails get the #mailto: prefix. Duplicates can optionally be skipped.
 */
package com.vc.utils.contacts;

import android.text.TextUtils;
import android.util.Pair;

import com.vc.data.contacts.common.Contact;

import java.util.ArrayList;
import java.util.HashSet;

public class InternalAliasesHelper {

    public static final char PHONE_PREFIX = '+';
    public static final String EMAIL_PREFIX = "#mailto:";

    private static final boolean HARD_NUMBER_VALIDATION = false;
    private static final int HARD_NUMBER_VALIDATION_MIN_LENGTH = 7;
    /**
     * The only characters kept from a phone number; everything else, the plus sign included, is
     * stripped.
     */
    private static final char[] ALLOWED_CHARS = "0123456789#*".toCharArray();

    /**
     * Uses skipDuplicates false, so a shared alias appears once for each contact that has it.
     */
    public static Pair<String[], String[]> createAliases(final ArrayList<Contact> contacts, final String countryCode) {
        return createAliases(contacts, countryCode, false);
    }

    /*
     * Returning a pair of String arrays;
     * First is to be the list of aliases for contact
     * Second is the list of display names for each alias in first list accordingly
     */
    public static Pair<String[], String[]> createAliases(final ArrayList<Contact> contacts, final String countryCode, final boolean skipDuplicates) {
        // This mutates the caller's contacts: invalid numbers are removed and valid ones are
        // replaced by their INTERNATIONAL form before any alias is built.
        ContactNormalizer.normalizeOrDropNumbers(contacts, countryCode);
        final ArrayList<String> alias = new ArrayList<String>();
        final ArrayList<String> displayNames = new ArrayList<String>();
        for (final Contact contact : contacts) {
            final String name = contact.getDisplayName();
            for (String email : contact.getEmailList()) {
                // An empty email throws and aborts the whole call, discarding the aliases built so
                // far.
                if (TextUtils.isEmpty(email)) {
                    throw new IllegalStateException("Empty data not allowed");
                }
                email = EMAIL_PREFIX + email;
                // The duplicate check is a linear scan of all aliases so far. For a shared alias,
                // the first contact's name is kept.
                if (skipDuplicates && alias.contains(email)) {
                    continue;
                }
                alias.add(email);
                displayNames.add(name);
            }
            HashSet<String> phoneNumberList = contact.getPhoneNumberList();
            for (String number : phoneNumberList) {
                // Example: "+44 20 1234" becomes "+44201234". A number with no allowed characters
                // becomes empty and is skipped by the check below.
                number = toInternalPhoneNumberFormat(number);
                if (!TextUtils.isEmpty(number) && (!skipDuplicates || !alias.contains(number))) {
                    alias.add(number);
                    displayNames.add(name);
                }
            }
        }

        // Index i of aliases always pairs with index i of names, since both lists grow together.
        String[] aliases = alias.toArray(new String[alias.size()]);
        String[] names = displayNames.toArray(new String[displayNames.size()]);
        return new Pair<String[], String[]>(aliases, names);
    }

    private static String toInternalPhoneNumberFormat(final String number) {
        if (TextUtils.isEmpty(number)) {
            throw new IllegalStateException("Empty data number not allowed");
        }
        final StringBuilder sb = new StringBuilder();
        for (final char sourceChar : number.toCharArray()) {
            for (final char validChar : ALLOWED_CHARS) {
                if (sourceChar == validChar) {
                    sb.append(sourceChar);
                    break;
                }
            }
        }
        // The plus sign is added only when some allowed character survived, so an input with none
        // gives an empty string.
        if (sb.length() > 0) {
            sb.insert(0, PHONE_PREFIX);
        }
        return sb.toString();
    }
}
