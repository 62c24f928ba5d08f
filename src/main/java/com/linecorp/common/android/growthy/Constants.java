/*
 * Gathers the growthy package's fixed values: the version parts joined by getVersion, three API
 * base URLs, HTTP header names, SharedPreferences names and keys, millisecond time units and the
 * query keys for launch tracking data. Every member is static and package-private, so only classes
 * in this package can read them.
 */
package com.linecorp.common.android.growthy;

class Constants {
	
	private Constants() {}

	static final int MAJOR_VERSION = 1;
	static final int MINOR_VERSION = 0;
	static final int PATCH_VERSION = 3;
	static final int BUILD_VERSION = 5;

	static final String API_URL_REAL = "http://growthy.example";
	static final String API_URL_SANDBOX = "http://growthy-sandbox.example";
    static final String API_URL_ALPHA = "http://growthy-beta.example";

//	The HTTP Related Value Section
	static final String HEADER_FIELD_GROWTHY_UA_V2 = "X-Growthy-UA";
	static final String HEADER_FIELD_APP_ID_V2 = "X-Growthy-App-ID";

	static final String MARKET_CODE_GP = "gp";
	static final String OS_TYPE = "2";

	static final String PREF_NAME_NEW_ACCOUNT = "SCC_New_Account";
	static final String PREF_KEY_SAVED_ACCOUNT = "SCC_Account";
	static final String PREF_NAME = "SCC_PrefName";
	static final String PREF_KEY_FINISH_TIME = "SCC_FinishTime";
	static final String PREF_KEY_PLAYTIME = "SCC_PlayTime";
	static final String PREF_NAME_PLAY = "SCC_Play";
	
	static final String PREF_KEY_LAUNCH_URI = "LaunchURI";
	static final String PREF_KEY_INSTALL_REFERRER = "InstallReferrer";

	static final long OneSecMilles = 1000L;
	/**
	 * Built from the line above: 60 × 1000 = 60000 ms, and the next line gives 60 × 60000 =
	 * 3600000 ms.
	 */
	static final long OneMinuteMilles = 60 * OneSecMilles;
	static final long OneHourMilles = 60 * OneMinuteMilles;

	static final String LAUNCH_TRACK_TYPE_KEY = "trtype";
    static final String LAUNCH_TRACK_ID_KEY = "trid";

	static final String getVersion() {
		return "" + Constants.MAJOR_VERSION + "." + Constants.MINOR_VERSION + "." + Constants.PATCH_VERSION + "." + Constants.BUILD_VERSION;
	}
}
