/*
 * Holds app-wide brand settings: the forum base URL and API key (both non-final, so reassignable
 * at runtime), a free-edition flag, and Facebook and YouTube credentials.
 */
package com.ixvetec;

public class BrandConstants {


	public static String BRAND_URL = "https://forum.example/forumapp";

	public static String API_KEY = "YOUR_API_KEY";

	public static final boolean BRAND_FREE = false;
	
	public static final String FACEBOOK_APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";	
	public static final String YOUTUBE_DEVELOPER_KEY = "";
	public static final String YOUTUBE_CLIENT_ID = "";
	public static final String YOUTUBE_CLIENT_SECRET = "";
	

}
