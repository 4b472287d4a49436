/*
 * Maps profile field names such as "phone" to constants and back. getField matches on toString, so
 * lookups use the lowercase names, not the constant names. parseFieldsSet builds on getField.
 */
package com.vc.data.enums;

import java.util.HashSet;
import java.util.Set;

public enum ProfileField {
	DISPLAY_NAME ("displayname"),
	NAME ("firstname"),
	LAST_NAME ("lastname"),
	ORGANIZATION ("company"),
	PHONE ("phone");
	
	private String value;	

	ProfileField(String value) {
		if (value == null || value.length() == 0)
			throw new IllegalArgumentException("Illegal value " + value);
		
		this.value = value;
	}
	
	static public ProfileField getField(String value){
		for (ProfileField field : ProfileField.values()){
			if (field.toString().equals(value))
				return field;
		}
		return null;
		
	}
	
	 /**
	  * Null or empty input gives an empty set, never null. Unknown, blank and duplicate items are
	  * dropped. Example: "phone, company,x" gives {PHONE, ORGANIZATION}.
	  */
	 static public Set<ProfileField> parseFieldsSet(String value){
		 Set<ProfileField> fields = new HashSet<ProfileField>();
		 if (value != null && value.length() > 0){
			 String[] splited = value.split(",");
			 if(splited != null){
				 for(String item : splited){
					 if (item != null && item.length() > 0){
						 ProfileField field = getField(item.trim());
						 if (field != null){
							 fields.add(field);
						 }
					 }
				 }
			 }
		 }
		 
		 return fields;
	 }
	
	@Override
	public String toString() {
		return value;
	}	
}
