package com.vc.utils.log;

import java.net.URI;

public class TextDumpHelper {

    /**
     * The parts of the URI, one per line; "null" for a null URI.
     */
    public static String dump(URI uri) {
        if (uri == null) {
            return "null";
        }
        return "uri = " + uri
                + "\nscheme = " + uri.getScheme()
                + "\nuser info = " + uri.getUserInfo()
                + "\nhost = " + uri.getHost()
                + "\nport = " + uri.getPort()
                + "\npath = " + uri.getPath()
                + "\nquery = " + uri.getQuery()
                + "\nfragment = " + uri.getFragment();
    }
}
