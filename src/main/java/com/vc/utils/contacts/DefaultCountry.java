package com.vc.utils.contacts;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vc.app.App;

import java.util.Locale;

/**
 * The region the user's phone numbers are written for, as the upper-case ISO 3166 code that
 * libphonenumber expects.
 */
public class DefaultCountry {

    /**
     * The SIM's country, else the mobile network's, else the country of the default locale.
     */
    public static String getUserCountry() {
        String country = null;
        TelephonyManager telephonyManager = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephonyManager.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }
}
