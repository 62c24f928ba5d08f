/*
 * Holds shared settings for the lgcore package: version parts read by getVersion, locale codes
 * taken from LanguageUtil when the class loads, channel and push settings, logging server details,
 * timeouts, board limits, billing keys and paths, and the cache key names in CacheKeys. The final
 * fields are fixed. The non-final ones, such as the locale codes and timeouts, are public and can
 * be reassigned by any caller at run time.
 */
package com.linecorp.lgcore;

import jp.naver.common.android.notice.util.LanguageUtil;

/**
 * 상수클래스이다.
 */
public class LGCoreConstants {

    public static final String getVersion() {
        return "" + LGCoreConstants.MAJOR_VERSION +
                "." + LGCoreConstants.MINOR_VERSION +
                "." + LGCoreConstants.PATCH_VERSION +
                "." + LGCoreConstants.BUILD_VERSION;
    }

    /** 사용자의 Country Code */
    public static String countryCode = LanguageUtil.getCountryCode();

    /** 사용자의 언어 코드 */
    public static String languageCode = LanguageUtil.getLanguageCode();

    /** LineGame에 등록된 ToChannelid */
    public static String toChannelId = "YOUR_CHANNEL_ID";

    /** LineGame에 등록된 이벤트타입 */
    public static String eventType = "YOUR_EVENT_TYPE";


    /** 기본 언어코드 (사용자의 언어코드가 없을 경우 사용)*/
    public static String defaultLanguageCode = "en";

    /** 기본 마켓코드 */
    public static String defaultMarketCode = "googleplay";

    /** 기본 프로젝트명 */
    public static String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";

    /** 기본 푸시타입 */
    public static String PUSH_TYPE = "gcm";

    /** The Build Version Value */
    public static final int BUILD_VERSION = 160;

    /** Major Version Value */
    public static final int MAJOR_VERSION = 0;

    /** Minor Version Value */
    public static final int MINOR_VERSION = 6;

    /** Patch Version Value */
    public static final int PATCH_VERSION = 5;

    /** Nelo Server Url */
    public static final String NELO_SERVER_URL = "nelo.example";

    /** Nelo Server Port */
    public static final int NELO_SERVER_PORT = 10006;

    /** Nelo Code Custom Field Key */
    public static final String NELO_CUSTOM_FIELD_KEY = "StabilityCode";

    /** Timeout Value */
    public static int LGCORE_CONNECTION_TIMEOUT = 10000;
    /**
     * Like the connection timeout above, this is not final, so later readers see whatever value a
     * caller last assigned.
     */
    public static int LGCORE_ASYNC_WAIT_TIMEOUT = 1000;

    /** Values for Board Manager */
    public static final long BOARD_LIST_SIZE = 20;
    public static final int BOARD_NEW_MARK_TERM = 3;
    public static final long BOARD_CACHE_INTERVAL = 30;
    public static final boolean BOARD_PC_VIEW = false;
    public static final boolean BOARD_INCLUDE_BODY = false;

    /** Header Value */
    public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
    /**
     * Form-urlencoded value to pair with HTTP_CONTENT_TYPE_KEY, for a body sent as key=value pairs
     * joined by &.
     */
    public static final String HTTP_CONTENT_TYPE_BILLING_VALUE = "application/x-www-form-urlencoded";
    public static final String HTTP_LGAPP_GAME_TOKEN_KEY = "X-LGApp-GameToken";

/* start billing 관련 */
    public static final String BILLING_PROXY_URL_KEY = "proxyUrl";
    /**
     * Each billing key string is distinct, so using them together in one key-value store keeps
     * their entries apart.
     */
    public static final String BILLING_GW_URL_KEY = "billingGWUrl";
    public static final String BILLING_GAMETOKEN_KEY = "billingGameToken";
    public static final String BILLING_GOOGLE_PRODUCT_INFO_KEY = "googleProductInfo";
    public static final String BILLING_RESERVATION_STATUS_KEY = "reservationStatus";
    public static final String BILLING_RESERVATION_ORDER_ID_KEY = "reservationOrderId";

    /**
     * Each path fragment here begins with a slash, so appending one to a base URL that already
     * ends in a slash yields a double slash.
     */
    public static final String BILLING_PROXY_RESERVATION_TAIL = "/BGW/purchase";
    public static final String BILLING_GW_CONFIRM_HEAD = "/purchase";
    public static final String BILLING_GW_CONFIRM_TAIL = "/confirm";
    public static final String BILLING_GW_SET_FAIL_LOG_TAIL = "/register/log";

    public static final String BILLING_CPID_TAIL = "_GG";
    public static final String BILLING_SHOP_NAME = "SHOP_GOOGLE";
    public static final String BILLING_STORE_CODE_VALUE = "GOOGLE";
    public static final String BILLING_GW_SERVICEURL = "http://127.0.0.1/shopMock/ok";
    public static final String BILLING_GW_SERVICEURL_PASS = "Y";

    public static final String BILLING_DECIMAL_POINT_VALUE = ".00";
/* -end- */

    public static class CacheKeys {
        /**
         * All fourteen key strings in this class are distinct, so each names a separate cache
         * entry. Adding a key equal to an existing one would make the two share an entry.
         */
        public static final String LOGIN_DATA = "LoginInfo";
        public static final String GET_PROFILES = "AnyProfiles";
        public static final String GET_MY_PROFILE = "MyProfile";
        public static final String GET_MY_FRIENDS = "MyFriends";
        public static final String GET_MY_GAME_FRIENDS = "MyGameFriends";
        public static final String LAZY_PROFILE_LOADING_DATA = "LazyProfile";
        
        public static final String PRESENT_LIST = "PresentList";
        public static final String PRESENT_METADATA = "PresentMetadata";
        public static final String PRESENT_EXCLUSION_WINDOW = "PresentExclusionWindow";
        public static final String PRESENT_SEND = "PresentSend";
        public static final String PRESENT_ACCEPT = "PresentAccept";
        public static final String PRESENT_COUNT = "PresentCount";

        public static final String RANKING_GETSCORES = "RankingGetScores";
        public static final String RANKING_MYSCORE = "RankingMyscore";
    }

}
