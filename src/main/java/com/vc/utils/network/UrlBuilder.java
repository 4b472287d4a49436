/*
 * Builds and edits URL strings: it adds or replaces query parameters, appends path segments, and
 * splits queries into name/value pairs. The main path runs from getUrlQueryList, which parses the
 * raw query of a java.net.URI into decoded UrlPair entries. Callers such as addParameter edit that
 * list. createParamUri then re-encodes the list as UTF-8 form text through format and reassembles
 * the URL in createURI as an android Uri. The Map overloads turn entries into UrlPair lists first.
 * A URL that fails to parse gives null from createParamUri and an empty list from getUrlQueryList.
 */
package com.vc.utils.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.utils.log.TextDumpHelper;
import com.vc.videochat.R;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UrlBuilder{
	private static final String TAG = "UrlBuilder";
	
	public static final String EMPTY_STRING = "";
	private static final String VERSION_TAG = "version";
	private static final String URL_TAG = "url";
	private static final String LANG_TAG = "lang";
	private static final String PARAMETER_SEPARATOR = "&";
	private static final String NAME_VALUE_SEPARATOR = "=";

	public static String makeNotNull(String url) {
		if (url == null) {
			url = UrlBuilder.EMPTY_STRING;
		}
		Log.d(TAG, "makeNotNull: "+url);
		return url;
	}

	/**
	 * Uses the default locale's language code, so with an English locale the URL gains or replaces
	 * lang=en.
	 */
	public static String addLangParameter(String url) {
		String lang = Locale.getDefault().getLanguage();
		return addParameter(url,LANG_TAG,lang);
	}

	/**
	 * The version comes from the version_name string resource; an empty value leaves the URL
	 * unchanged.
	 */
	public static String addVersionParameter(String url) {
		String version = App.getAppContext().getString(R.string.version_name);
		if (version != null && !version.equals(UrlBuilder.EMPTY_STRING)) {
			return addParameter(url,VERSION_TAG,version);
		} else {
			return url;
		}
	}

	public static String addParameter(String url, String key, String value) {
		if (url != null && url.length() > 0) {
			List paramList = getUrlQueryList(url);
			while (removeParameter(key, paramList));
			paramList.add(UrlPair.createUrlPair(key, value));
			url = getParametrizedUrl(url, paramList, false);
		}
		return url;
	}
	
	/**
	 * A string that fails to parse is passed on as a null URI.
	 */
	public static String dump(String urlStr) {
		URI uri = null;
		try {
			uri = new URI(urlStr);
		} catch (URISyntaxException e) {}
		return TextDumpHelper.dump(uri);
	}

	public static String addPathSegment(String url, String segment) {
		if(!TextUtils.isEmpty(url)){
			// appendPath encodes the segment before adding it to the path.
			Uri.Builder builder = Uri.parse(url).buildUpon();
			builder.appendPath(segment);
			return builder.build().toString();
		}else{
			return url;
		}
	}

	/**
	 * Names are compared with equals, so matching is case-sensitive; returns true after removing
	 * one pair.
	 */
	private static boolean removeParameter(String key, List paramList) {
		for (int i = 0; i < paramList.size(); i++) {
			UrlPair httpParam = (UrlPair)paramList.get(i);
			if (httpParam.getName().equals(key)) {
				paramList.remove(httpParam);
				return true;
			}
		}
		return false;
	}

	public static String getParametrizedUrl(String url, Map params, boolean preserveExistingParameters) {
		// A null map gives null, not the unchanged url.
		if (params == null) return null;
		return getParametrizedUrl(url, hashMapToHttpParams(params), preserveExistingParameters);
	}
	
	public static Uri getParametrizedUri(String url, Map params, boolean preserveExistingParameters){
	    if (params == null) return null;
	    return getParametrizedUri(url, hashMapToHttpParams(params), preserveExistingParameters);
	}
	
	public static Uri getParametrizedUri(String url, List params, boolean preserveExistingParameters){
	    return createParamUri(url, params, preserveExistingParameters);
	}
	
	public static String getParametrizedUrl(String url, List params, boolean preserveExistingParameters) {
		Uri uri =  createParamUri(url, params, preserveExistingParameters);
        return uri == null ? null : uri.toString();
	}

	/**
	 * The base URL is taken from the "url" entry and removed from the caller's map, so every
	 * remaining entry becomes a parameter.
	 */
	public static String getParametrizedUrl(Map params, boolean preserveExistingParameters) {
		String url = (String)params.get(URL_TAG);
		params.remove(URL_TAG);
		return getParametrizedUrl(url, params, preserveExistingParameters);
	}

	/**
	 * Parameter order follows the map's iteration order; keys and values must be Strings or the
	 * casts throw.
	 */
	private static List hashMapToHttpParams(Map params) {
		List list = new ArrayList(params.size());
		Iterator i = params.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry)i.next();
			list.add(UrlPair.createUrlPair((String)e.getKey(), (String)e.getValue()));
		}
		return list;
	}
	
	/**
	 * With preserveExistingParameters the new pairs follow the old raw query after "&". Without it
	 * the old query is replaced.
	 */
	private static Uri createParamUri(String url, List params, boolean preserveExistingParameters){
        Uri uri = null;
        try {
            URI parsedUri = new URI(url);
            // Query, path and fragment are kept in raw form so existing escapes are not decoded
            // and re-encoded.
            String query = parsedUri.getRawQuery();
            String newParameters = UrlBuilder.format(params, "UTF-8");
            if (preserveExistingParameters && query != null && query.length() != 0) {
                query = query + "&" + newParameters;
            } else {
                query = newParameters;
            }
            uri = createURI(parsedUri.getScheme(), parsedUri.getHost(), parsedUri.getPort(), parsedUri.getRawPath(), query, parsedUri.getRawFragment());
            Log.d(TAG, "createParamUri: Authority "+uri.getAuthority());
            if (App.getConfig().isDebug) {
                Log.i(TAG,"Creation Uri: "+uri.toString());
            }
        } catch (URISyntaxException e) {
            Log.i(TAG,"Creation Uri: Bad Uri");
        }
        
        return uri;
	}
	
	private static Uri createURI(String scheme, String host, int port, String path, String query, String fragment) throws URISyntaxException {
        StringBuilder buffer = new StringBuilder();
        if (host != null) {
            if (scheme != null) {
                buffer.append(scheme);
                buffer.append("://");
            }
            buffer.append(host);
            if (port > 0) {
                buffer.append(':');
                buffer.append(port);
            }
        }
        // The path always begins with '/': "x" becomes "/x" and a null path becomes "/".
        if (path == null || !path.startsWith("/")) {
            buffer.append('/');
        }
        if (path != null) {
            buffer.append(path);
        }
        if (query != null) {
            buffer.append('?');
            buffer.append(query);
        }
        if (fragment != null) {
            buffer.append('#');
            buffer.append(fragment);
        }
        return Uri.parse(buffer.toString());
    }
	
	/**
	 * Values are not URL-decoded. A pair without '=' makes index 1 out of range and throws. For
	 * "a=b=c" the value is "b", and a repeated name keeps its last value.
	 */
	public static Map getQueryMap(String query)
    {   
        String[] params = query.split("&");
        Map map = new HashMap();
        for (String param : params)
        {
        	map.put(param.split("=")[0], param.split("=")[1]);
        }
        return map;
    }
	
	public static List getUrlPathSegmentList(String url) {
        List list = new ArrayList();

        Uri uri = Uri.parse(url);

        // getPathSegments returns decoded segments; they are copied into a new mutable list.
        List pathList = uri.getPathSegments();
        if(pathList!=null){
            list.addAll(pathList);
        }
        
        return list;
    }
    
    /**
     * Returns decoded pairs, or an empty list when the URL has no query or does not parse.
     */
    public static List getUrlQueryList(String url) {
        List list = new ArrayList();

        try {
            URI uri = new URI(url);

            List queryList = getQueryList(uri.getRawQuery());
            if (queryList != null) {
                list = queryList;
            }
        }
        catch (URISyntaxException e) 	{	}

        return list;
    }
    public static String getAnchor(String urlStr){
        String anchor = "";
        if ((urlStr != null)) {
            // Uses the first '#', so "a#b#c" gives "b#c"; the result is not decoded, and it is ""
            // for null or no '#'.
            int anchorIndex = urlStr.indexOf('#');
            if (anchorIndex != -1 ) {
                anchor = urlStr.substring(anchorIndex+1, urlStr.length());
            }
        }
        return anchor;
    }

	private static List getQueryList(String queryStr) {
		// Pairs whose isValid() is false are skipped. The query is split while still encoded, then
		// each name and value is decoded.
		if (queryStr == null || queryStr.length() == 0) {
			return null;
		}
		String[] parameters = queryStr.split(PARAMETER_SEPARATOR);
		List paramList = new ArrayList();
		for (String parameter : parameters) {
			UrlPair httpParam = UrlPair.convertToUrlPair(parameter);
			httpParam = UrlPair.createUrlPair(decode(httpParam.getName()),
					httpParam.getValue() == null ? null : decode(httpParam.getValue()));
			if (httpParam.isValid()) {
				paramList.add(httpParam);
			}
		}
		return paramList;
	}

	/**
	 * A null value is written with an empty value after '='. For example [a="x y", b=null] gives
	 * "a=x+y&b=", because URLEncoder turns a space into '+'.
	 */
	private static String format(List list, String charset) {
		StringBuilder result = new StringBuilder();
		for (Iterator i = list.iterator(); i.hasNext();) {
			UrlPair parameter = (UrlPair) i.next();
			String encodedName = encode(parameter.getName(), charset);
			String value = parameter.getValue();
			String encodedValue = value != null ? encode(value, charset) : "";
			if (result.length() > 0) {
				result.append(PARAMETER_SEPARATOR);
			}
			result.append(encodedName);
			result.append(NAME_VALUE_SEPARATOR);
			result.append(encodedValue);
		}

		return result.toString();
	}

	/**
	 * Always decodes as UTF-8 and turns '+' into a space; URLDecoder also throws
	 * IllegalArgumentException on a malformed % escape.
	 */
	private static String decode(String content) {
		try {
			return URLDecoder.decode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String encode(String content, String charset) {
		try {
			return URLEncoder.encode(content, charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
