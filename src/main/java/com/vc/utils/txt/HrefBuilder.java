package com.vc.utils.txt;

import android.text.TextUtils;

public class HrefBuilder {

    /**
     * An HTML link to url showing text; both are HTML-escaped.
     */
    public static String getHtmlHref(String url, String text) {
        return "<a href=\"" + TextUtils.htmlEncode(url) + "\">" + TextUtils.htmlEncode(text) + "</a>";
    }
}
