package com.vc.utils.txt;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkHelper {

	public static final class ChatMsgLink{
		public final String email;
		public final String phone;
		public final String url;
		public ChatMsgLink(String email, String phone, String url) {
			this.email = email;
			this.phone = phone;
			this.url = url;
		}
		@Override
		public String toString() {
			return "ChatMsgLink [email=" + email + ", phone=" + phone
					+ ", url=" + url + "]";
		}
		
	}
	/**
	 * Each field holds the first match only, or null.
	 */
	public static ChatMsgLink getLinks(String text){
		String url = findFirstLink(text, Patterns.WEB_URL, Linkify.sUrlMatchFilter);
		String email = findFirstLink(text, Patterns.EMAIL_ADDRESS, null);
		String phone = findFirstLink(text, Patterns.PHONE, Linkify.sPhoneNumberMatchFilter);
		return new ChatMsgLink(email, phone, url);
	}
	  
	/**
	 * URLs are cut out of a working copy before emails are searched, and emails before phones.
	 * This keeps parts of a URL or address from being found again as an email or phone. The
	 * anchors are then put in place of the links in origin.
	 */
	public static String restructMessege(String origin) {  
		ArrayList<String> webUrls = getAllLinks(origin, Patterns.WEB_URL, Linkify.sUrlMatchFilter);
		String text = origin;
		for (int i = 0; i < webUrls.size(); i++) {
			text = text.replace(webUrls.get(i), "");  
		}
		ArrayList<String> emails = getAllLinks(text, Patterns.EMAIL_ADDRESS, null);
		for (int i = 0; i < emails.size(); i++) {
			text = text.replace(emails.get(i), "");
		}
		ArrayList<String> phones = getAllLinks(text, Patterns.PHONE, Linkify.sPhoneNumberMatchFilter);
		// One pass over origin, longest link first, so an inserted anchor is not searched again and
		// "x.org/a" is not taken for "x.org".
		ArrayList<String> links = new ArrayList<>(webUrls);
		links.addAll(emails);
		links.addAll(phones);
		if (links.isEmpty()) {
			return origin;
		}
		Collections.sort(links, (a, b) -> b.length() - a.length());
		for (int i = 0; i < links.size(); i++) {
			links.set(i, Pattern.quote(links.get(i)));
		}
		Matcher m = Pattern.compile(TextUtils.join("|", links)).matcher(origin);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			String link = m.group();
			m.appendReplacement(result, Matcher.quoteReplacement(webUrls.contains(link) ? newWebUrl(link)
					: emails.contains(link) ? newEmailUrl(link) : newTelUrl(link)));
		}
		m.appendTail(result);
		return result.toString();
	}  
	  
	/**
	 * Goes through a HashSet, so the original order is not kept.
	 */
	public static ArrayList removeDuplicates(ArrayList list) {  
		ArrayList result = new ArrayList();  
		Set set = new HashSet();  
		set.addAll(list);  
		result.addAll(set);  
		return result;  
	}  
	  
	/**
	 * Each found link is removed once so the next search reaches the following one. Pattern.quote
	 * makes characters like '.' match literally.
	 */
	private static ArrayList getAllLinks(String text, Pattern pattern, Linkify.MatchFilter matchFilter) {  
		ArrayList linksList = new ArrayList();  
		String link = findFirstLink(text, pattern, matchFilter);  
		while (link != null) {  
			linksList.add(link);  
			text = text.replaceFirst(Pattern.quote(link), "");  
			link = findFirstLink(text, pattern, matchFilter);  
		}  
		return removeDuplicates(linksList);  
	}  
	  
	private static String newWebUrl(String link) {  
		// The "http" prefix test also covers "https".
		boolean http = link.startsWith("http");  
		return "<a href=\"" + (http?"":"http://") + link + "\">" + link + "</a>";  
	}  
	  
	private static String newTelUrl(String link) {  
		return "<a href=\"tel:" + link + "\">" + link + "</a>";  
	}  
	  
	private static String newEmailUrl(String link) {  
		return "<a href=\"mailto:" + link + "\">" + link + "</a>";  
	}  

	/**
	 * The first regex match the filter accepts; a rejected match is skipped and the search goes on.
	 */
	private static String findFirstLink(String text, Pattern pattern, Linkify.MatchFilter matchFilter) {
		Matcher m = pattern.matcher(text);
		String url = null;
		while (url == null && m.find()) {
			int start = m.start();
			int end = m.end();
			if (matchFilter == null || matchFilter.acceptMatch(text, start, end)) {
				url = m.group(0);
			}
		}
		return url;
	}

    public static boolean isValidWebUrl(String url) {
            
        // The url is lower-cased before matching. A null url throws.
        if(android.util.Patterns.WEB_URL.matcher(url.toLowerCase()).matches())
            return true;
        else
            return false;
    }

}
