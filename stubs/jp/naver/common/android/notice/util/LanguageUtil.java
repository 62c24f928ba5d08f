// Stand-in for the notice SDK's LanguageUtil, which no registry serves: the codes of the device's
// current locale.
package jp.naver.common.android.notice.util;

import java.util.Locale;

public class LanguageUtil {
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
