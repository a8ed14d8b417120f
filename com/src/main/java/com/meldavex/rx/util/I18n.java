/*
 * Locale-aware string comparison and number formatting for the host's default locale, using
 * collators and formats built once in the static initializer and shared by every caller.
 */
package com.meldavex.rx.util;

import java.text.Collator;
import java.text.NumberFormat;

public class I18n { 
    private static final Collator identicalCollator;      
    private static final Collator caseInsensitiveCollator;      
    private static final NumberFormat intNumber;
    private static final NumberFormat percentNumber;


    static {      
        identicalCollator = Collator.getInstance();     
        // IDENTICAL strength makes case and accent differences count, so compareTo returns 0 only
        // for strings the collator treats as fully equal.
        identicalCollator.setStrength(Collator.IDENTICAL);      
        caseInsensitiveCollator = Collator.getInstance();     
        // SECONDARY strength ignores case but still separates accents, so "a" and "A" compare
        // equal while "a" and "á" do not.
        caseInsensitiveCollator.setStrength(Collator.SECONDARY);      
        intNumber = NumberFormat.getIntegerInstance();
        // The percent format multiplies by 100, so toPct(0.25) gives "25%" in an English locale.
        percentNumber = NumberFormat.getPercentInstance();
    }  

    private I18n()
    {
    }

    /**
     * Compare strings, including case and accents, based on host locale.
     */
    public static int compareTo(String string1, String string2) {

        return identicalCollator.compare(string1, string2);
    }

    /**
     * Compare strings, ignoring case, based on host locale.
     */
    public static boolean equalsIgnoreCase(String string1, String string2) {

        return 0 == caseInsensitiveCollator.compare(string1, string2);
    }

    public static String toInt(int value) {
        return intNumber.format(value);
    }

    public static String toPct(double value) {
        return percentNumber.format(value);
    }
}
