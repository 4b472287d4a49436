package com.vc.utils.network;

import android.text.TextUtils;

/**
 * One name=value pair of a URL query.
 */
public class UrlPair {
	private static final String NAME_VALUE_SEPARATOR = "=";

	private final String name;
	private final String value;

	private UrlPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public static UrlPair createUrlPair(String name, String value) {
		return new UrlPair(name, value);
	}

	/**
	 * Splits "name=value" at the first '=', so "a=b=c" gives name "a" and value "b=c". Without
	 * '=' the whole text is the name and the value is null. Nothing is decoded.
	 */
	public static UrlPair convertToUrlPair(String parameter) {
		int separatorIndex = parameter.indexOf(NAME_VALUE_SEPARATOR);
		if (separatorIndex < 0) {
			return new UrlPair(parameter, null);
		}
		return new UrlPair(parameter.substring(0, separatorIndex), parameter.substring(separatorIndex + 1));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * A pair needs a name; "=value" and "" are not pairs.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(name);
	}
}
