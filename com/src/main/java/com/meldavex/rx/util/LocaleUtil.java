/*
 * Reports whether the default locale's three-letter ISO language code is "jpn", ignoring case.
 */
package com.meldavex.rx.util;

import java.util.Locale;

public class LocaleUtil {

    private LocaleUtil() {
    }
	public static boolean isJapaneseLanguage() {    	

        Locale myLocale = Locale.getDefault();
        String lang = myLocale.getISO3Language();    
        return (lang.compareToIgnoreCase("jpn") == 0);
    }
}
