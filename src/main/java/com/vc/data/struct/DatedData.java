package com.vc.data.struct;

/**
 * Downloaded bytes with the modification date the server gave them.
 */
public class DatedData {
	public final byte[] data;
	/**
	 * Milliseconds since the epoch.
	 */
	public final long date;

	public DatedData(byte[] data, long date) {
		this.data = data;
		this.date = date;
	}
}
