package com.vc.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the link text (the part after the link's scheme) that ExternalSchemeHelperService carries out.
 */
public class ExternalSchemeSpecificPartProvider {

    /**
     * A login link: connect to the server (h, a comma list) and log in, replacing a user logged in
     * already (force). Without saving the login and without auto-login it is a temporary login
     * (templogin=1): the engine keeps no cookie and goes back to the previous server afterwards.
     * The link has no keys for friendlyName, groupKey, allowHttpsPrior, isWebConfServer and
     * isRepeatSessionAct, so they are not passed on.
     */
    public static String provide(String server, String login, String password, String friendlyName, String groupKey,
                                 boolean enableAutoLogin, boolean allowHttpsPrior, boolean isWebConfServer,
                                 boolean isSaveLogin, boolean isRepeatSessionAct) {
        StringBuilder part = new StringBuilder();
        if (!TextUtils.isEmpty(server)) {
            part.append("h=").append(encode(server.trim())).append('&');
        }
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            part.append("login=").append(encode(login)).append("&password=").append(encode(password)).append('&');
        }
        part.append("templogin=").append(isSaveLogin || enableAutoLogin ? "0" : "1");
        part.append("&force=1");
        return part.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
