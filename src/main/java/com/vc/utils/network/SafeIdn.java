package com.vc.utils.network;

import java.net.IDN;

/**
 * Internationalized server names in their ASCII (punycode) form.
 */
public class SafeIdn {

    /**
     * A name that can't be converted comes back as given.
     */
    public static String toASCII(String name) {
        try {
            return IDN.toASCII(name, IDN.ALLOW_UNASSIGNED);
        } catch (IllegalArgumentException e) {
            return name;
        }
    }
}
