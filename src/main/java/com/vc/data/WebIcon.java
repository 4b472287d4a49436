/*
 * Describes one downloadable icon: its URL and its square pixel size, plus a bitmap and a
 * modification time that are set later through atomic fields. getAppropriateIcon chooses one icon
 * from a list by size.
 */
package com.vc.data;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class WebIcon { 
	public final String url;
	public final Point size;
	private final AtomicLong modifedDate = new AtomicLong();
	private final AtomicReference bitmap = new AtomicReference<Bitmap>();
	
	/**
	 * Package-private, so icons are created within com.vc.data, as the JSON parsing in
	 * SocialSettings does.
	 */
	WebIcon(String aUrl, Point aSize){
		url=aUrl;
		size=aSize;
	}
	
	// Picks the smallest icon not below the minimum size, or the largest icon if none reaches it.
	public static WebIcon getAppropriateIcon(ArrayList aIcons, int aMinIconSizeInPoints){
		// Only size.y is compared. With sizes 16, 48 and 64 and a minimum of 32, the first loop
		// picks 64 and the second lowers it to 48. A null or empty list returns null.
		WebIcon result = null;
		if(aIcons != null && aIcons.size() !=0){
			result=(WebIcon) aIcons.get(0);
			for(WebIcon icon: (ArrayList<WebIcon>) aIcons){
				if(icon.size.y>result.size.y){
					result=icon;
				}
			}
			for(WebIcon icon: (ArrayList<WebIcon>) aIcons){
				if(icon.size.y>=aMinIconSizeInPoints&& icon.size.y<result.size.y){
					result=icon;
				}
			}
		}
		return result;
	}

	public long getModifedDate() {
		return modifedDate.get();
	}

	public void setModifedDate(long aModifedDate) {
		this.modifedDate.set(aModifedDate);
	}
	public Bitmap getBitmap() {
		return (Bitmap) bitmap.get();
	}

	public void setBitmap(Bitmap aBitmap) {
		this.bitmap.set(aBitmap);
	}

	@Override
	public String toString() {
		return "WebIcon [url=" + url + ", size=" + size + ", bitmap=" + bitmap + "]";
	}
	
}
