/*
 * Holds int constants in unrelated groups: three device width and height pairs, two request codes,
 * four flags and four more values.
 */
package com.pellelix.constants;

public class Constants {
	public static final int WIDTH_SAMSUNG_GT = 240;
	public static final int HEIGHT_SAMSUNG_GT = 320;
	public static final int WIDTH_HTC = 320;
	public static final int HEIGHT_HTC = 480;
	public static final int WIDTH_SONY_ERICSON_XPERIA = 480;
	public static final int HEIGHT_SONY_ERICSON_XPERIA = 1220;
	
	/**
	 * Groups reuse numbers: 0 is FAVORITES_REQUEST, ADD_FAVORITE_FLAG and WAITING alike, so
	 * compare a value only within its own group.
	 */
	public static final int FAVORITES_REQUEST = 0;
	public static final int GROUPS_REQUEST = 1;
	
	public static final int ADD_FAVORITE_FLAG = 0;
	public static final int SHOW_GROUPS_FLAG = 1;
	public static final int SHOW_FAVORITES_FLAG = 2;
	public static final int SHOW_GROUPS_BY_FAVORITES_FLAG = 3;
	
	public static final int WAITING = 0;
	public static final int FACEBOOK = 1;
	public static final int TWITTER = 2;
	public static final int GOOGLE = 3;	
}
