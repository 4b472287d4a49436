/*
 * Parses a web command string into an action and its target. A bare value is a call, and
 * "uri&action" picks one of several actions. "uri&do=ban&abuse=1" is a ban for abuse. Address-book
 * and ban actions are recognised only when talk is true, and anything unmatched gives UNKNOWN with
 * an empty string.
 */
package com.vc.data.enums;

import android.util.Pair;

public enum WebActions {
	CHAT,
	CALL,
	HISTORY,
	UNKNOWN,
	CONFERENCE,
	ADD_TO_AB,
	REMOVE_FROM_AB,
	BAN,
	UNBAN,
	BAN_ABUSE,
	PROFILE;
	
	/**
	 * Shared result for every unrecognised or empty command, so callers always get a pair and
	 * never null.
	 */
	private final static Pair<WebActions, String> UNKNOWN_ACTION = new Pair<WebActions, String>(WebActions.UNKNOWN, "");
	
	static public Pair<WebActions, String> getWebActionCommand(String uninited_command, boolean talk){
		if (uninited_command == null){
			return UNKNOWN_ACTION;
		}
		
		String command = uninited_command.trim();
		if (command.length() == 0){
			return UNKNOWN_ACTION;
		}
		
		// With no "&" the whole trimmed command is the call target, so "alice" gives (CALL,
		// "alice").
		if (!command.contains("&")){
			return new Pair<WebActions, String>(WebActions.CALL, command);
		}else{
			// split drops trailing empty pieces, so "alice&" yields one component and ends as
			// UNKNOWN. An empty piece in the middle, as in "alice&&x", fails the length checks.
			String[] components = command.split("&");
			if (components.length == 2 && components[0] != null && components[1] != null && components[0].length() > 0 && components[1].length() > 0){
				String uri= components[0];
				String action_uri = components[1];
				if (action_uri.equals("conftype=multi")){
					// Conference targets get a literal backslash, c, backslash prefix, so
					// "room&conftype=multi" gives (CONFERENCE, "\c\room").
					return new Pair<WebActions, String>(WebActions.CONFERENCE, "\\c\\" + uri);
				}
				if (action_uri.equals("conftype=hotquery")){
					return new Pair<WebActions, String>(WebActions.CALL, uri);
				}
				if (action_uri.equals("do=chat")){
					return new Pair<WebActions, String>(WebActions.CHAT, uri);
				}
				if (action_uri.equals("do=history")){
					return new Pair<WebActions, String>(WebActions.HISTORY, uri);
				}
				if (action_uri.equals("do=profile")){
					return new Pair<WebActions, String>(WebActions.PROFILE, uri);
				}
				
				// Reached only if none of the unrestricted actions above matched. With talk false
				// these four actions fall through to UNKNOWN.
				if (talk){
					if (action_uri.equals("do=add_to_addressbook")){
						return new Pair<WebActions, String>(WebActions.ADD_TO_AB, uri);
					}
					if (action_uri.equals("do=remove_from_addressbook")){
						return new Pair<WebActions, String>(WebActions.REMOVE_FROM_AB, uri);
					}
					if (action_uri.equals("do=ban")){
						return new Pair<WebActions, String>(WebActions.BAN, uri);
					}
					if (action_uri.equals("do=unban")){
						return new Pair<WebActions, String>(WebActions.UNBAN, uri);
					}	
					
				}

			}else if (talk && components.length == 3){
				if (components[0] != null && components[1] != null && components[2] != null 
						&& components[0].length() > 0 && components[1].length() > 0 && components[2].length() > 0){
					String uri = components[0];
					String action_uri = components[1];
					String is_abuse = components[2];
					if (action_uri.equals("do=ban") && is_abuse.equals("abuse=1")){
						return new Pair<WebActions, String>(WebActions.BAN_ABUSE, uri);
					}
				}
				
			}
		}			
		return UNKNOWN_ACTION;
	}
}
