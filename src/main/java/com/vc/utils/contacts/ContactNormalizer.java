/*
 * Normalizes phone numbers with libphonenumber, parsing each against the given region code and
 * keeping only numbers the library reports as valid. Contacts are rewritten in place to
 * INTERNATIONAL format. A single string comes back in E.164 form, or as an empty string when it is
 * invalid. Helpers also strip a call prefix from a contact string and rewrite search input that
 * starts with an rtsp prefix.
 */
package com.vc.utils.contacts;

import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.vc.data.contacts.common.Contact;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactNormalizer {

    private static final String TAG = "ContactNormalizer";
    private static final PhoneNumberUtil PHONE_UTIL = PhoneNumberUtil.getInstance();
    private static final boolean PRINT_LOG = false;
    private static final String RTSP_PREFIX = "#rtsp:";
    private static final String RTSP_PREFIX_CUT = "rtsp:";
    private static final String SYMBOL_FOR_REPLACEMENT = "%2f";
    private static final String SYMBOL_FOR_REGEX = "/";
    private static final int MIN_PHONE_NUMBER_LENGTH = 5;

    public static void normalizeOrDropNumbers(final ArrayList<Contact> contacts, final String countryCode) {
        for (final Contact contact : contacts) {
            normalizeOrDropNumber(contact, countryCode);
        }
    }

    /**
     * The phones are copied into a HashSet first, which drops duplicate strings and keeps the
     * numbers to loop over after clearPhones empties the contact. Each number is then added back
     * only if it parses and validates, so a contact with no valid number ends up with no phones.
     */
    public static void normalizeOrDropNumber(final Contact contact, final String countryCode) {
        final HashSet<String> updatedPhoneNumbers = new HashSet<String>();
        updatedPhoneNumbers.addAll(contact.getPhoneNumberList());
        contact.clearPhones();
        for (final String phoneNumber : updatedPhoneNumbers) {
            PhoneNumber phoneNumberObj;
            try {
                phoneNumberObj = PHONE_UTIL.parse(phoneNumber, countryCode);
            } catch (NumberParseException e) {
                // A parse failure leaves the object null, so the number counts as invalid and is
                // dropped rather than kept raw.
                phoneNumberObj = null;
                Log.e(TAG, "not a number");
            }
            final boolean numberIsValid = phoneNumberObj != null && PHONE_UTIL.isValidNumber(phoneNumberObj);
            //if number valid
            String normalizedPhoneNumber = null;
            if (numberIsValid) {
                // INTERNATIONAL format gives the leading plus, the country code and the library's
                // grouping spaces.
                normalizedPhoneNumber = PHONE_UTIL.format(phoneNumberObj, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }

            //add normalized number to contact
            if (normalizedPhoneNumber != null) {
                contact.addPhoneNumber(normalizedPhoneNumber);
            }

        }
    }

    /**
     * A valid number is returned in E.164 form, and an invalid or unparseable one as an empty
     * string, never null. The short-number shortcut reads phoneNumber.length() first, so a null
     * phoneNumber fails when normalization is not forced.
     */
    public static String normalizeOrDropPhoneNumber(final String phoneNumber, final String countryCode, final boolean forceNormalizationIsNeed) {
        //Unless normalization is forced, a number (like 123) that is less or equals MIN_PHONE_NUMBER_LENGTH is returned as is.
        if (!forceNormalizationIsNeed && phoneNumber.length() <= MIN_PHONE_NUMBER_LENGTH) return phoneNumber;

        PhoneNumber phoneNumberObj = null;
        try {
            phoneNumberObj = PHONE_UTIL.parse(phoneNumber, countryCode);
        } catch (NumberParseException e) {
            Log.e(TAG, "not a number");
        }
        final boolean numberIsValid = phoneNumberObj != null && PHONE_UTIL.isValidNumber(phoneNumberObj);
        //if number valid
        String normalizedPhoneNumber = null;
        if (numberIsValid) normalizedPhoneNumber = PHONE_UTIL.format(phoneNumberObj, PhoneNumberUtil.PhoneNumberFormat.E164);
        return normalizedPhoneNumber != null ? normalizedPhoneNumber : "";
    }

    public static String normalizeOrDropPhoneNumber(final String phoneNumber, final String countryCode) {
        return normalizeOrDropPhoneNumber(phoneNumber, countryCode, true);
    }

    /**
     * Only a leading match is removed, and only then is the rest trimmed. For example, prefix
     * "call:" and "call: 42" give "42". Input without the prefix comes back unchanged and
     * untrimmed.
     */
    public static String trimCallPrefix(final String callPrefix, final String contact) {
        if (contact.startsWith(callPrefix)) {
            return contact.substring(callPrefix.length()).trim();
        }
        return contact;
    }

    public static String mapSearchInputIfNeed(String input) {
        if (input.startsWith(RTSP_PREFIX_CUT)) {
            input = input.replace(RTSP_PREFIX_CUT, RTSP_PREFIX);
        }
        if (input.startsWith(RTSP_PREFIX) && input.contains(SYMBOL_FOR_REGEX)) {
            input = input.replaceFirst("//", "").replaceAll(SYMBOL_FOR_REGEX, SYMBOL_FOR_REPLACEMENT);
        }

        return input;
    }
}
