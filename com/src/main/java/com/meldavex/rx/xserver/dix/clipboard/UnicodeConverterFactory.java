/*
 * Maps an atom, a numeric target key or a locale-like name to a new converter for that text
 * encoding, and returns null when nothing matches. The Atom and locale overloads both reduce to
 * the key switch. The two static key arrays together list every key that switch handles, so
 * callers can enumerate the supported targets.
 */
package com.meldavex.rx.xserver.dix.clipboard;

import com.meldavex.rx.xserver.dix.Atom;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnicodeConverterFactory
{
    @Nullable
    public static IUnicodeConverter getConverter(@NotNull Atom targetFormat)
    {
        // Delegates on the atom's key, so an atom whose key is not in the switch yields null.
        return getConverter(targetFormat.getKey());
    }

    @SuppressWarnings("MagicNumber")
    @Nullable
    public static IUnicodeConverter getConverter(int targetKey)
    {
        IUnicodeConverter unicodeConverter;

        // Every call builds a new converter; keys that share a case (31/81, 107/108, 112/115) get
        // the same converter type.
        switch(targetKey)
        {
            case 31:                                // STRING
            case 81:                                // TEXT
                unicodeConverter = new StringUnicodeConverter();
                break;
            case 83:                                // IBM Latin-1
                unicodeConverter = new IBM850_UnicodeConverter();
                break;

            case 80:                                // COMPOUND_TEXT
                unicodeConverter = new CompoundTextUnicodeConverter();
                break;
            case 106:                               // ISO 8859-1
                unicodeConverter =  new ISO8859_1_UnicodeConverter();
                break;
            case 107:                               // EUC
            case 108:                               // EUC
                unicodeConverter =  new EUCUnicodeConverter();
                break;
            case 109:                               // IBM Extended Unix Code
                unicodeConverter =  new IBM_EUC_JP_UnicodeConverter();
                break;
            case 110:                               // Shift JIS
                unicodeConverter =  new SJISUnicodeConverter();
                break;
            case 112:                               // HP Roman-8
            case 115:                               // HP Roman-8
                unicodeConverter =  new HPRoman8_UnicodeConverter();
                break;
            case 138:                               // UTF-8
                unicodeConverter =  new UTF8UnicodeConverter();
                break;
            case 139:                               // CSTRING
                unicodeConverter =  new CStringUnicodeConverter();
                break;
            default:
                unicodeConverter = null;
                break;
        }

        return unicodeConverter;
    }

    @Nullable
    public static IUnicodeConverter getConverter(String locale)
    {
        // Upper-casing with Locale.ENGLISH keeps matching independent of the default locale, so
        // "utf-8" becomes "UTF-8" and reaches the UTF-8 branch; a null name throws
        // NullPointerException here.
        locale = locale.toUpperCase(Locale.ENGLISH);

        // Only these four names match exactly; the rest are prefix tests, so "ja_JP.SJIS" matches
        // nothing and returns null while "SJIS.x" maps to key 110.
        if (locale.equals("C") || locale.equals("ISO8859_1") || locale.equals("ISO8859-1") || locale.equals("POSIX"))
        {
            return getConverter(106);
        }
        else if (locale.startsWith("SJIS"))
        {
            return getConverter(110);
        }
        else if (locale.startsWith("UTF8") || locale.startsWith("UTF-8"))
        {
            return getConverter(138);
        }
        else if (locale.startsWith("EUC"))
        {
            return getConverter(108);
        }
        else if (locale.startsWith("IBM_EUC"))
        {
            return getConverter(109);
        }
        else if (locale.startsWith("IBM_850"))
        {
            return getConverter(83);
        }
        else if (locale.startsWith("ROMAN8") || locale.startsWith("HP_ROMAN8"))
        {
            // Both spellings map to key 112, never to 115.
            return getConverter(112);
        }
        else if (locale.startsWith("COMPOUND_TEXT") || locale.startsWith("COMPOUNDTEXT") || locale.startsWith("CMPTXT"))
        {
            return getConverter(80);
        }

        return null;
    }


    /**
     * Target keys of the general purpose converters and of the ISO Latin converters.
     */
    private static int[] generalPurposeConverters = { 80, 110, 138, 108, 107, 109 };
    /**
     * Adding a case to the switch without listing its key here or in the general-purpose array
     * leaves it out of getAllConverters.
     */
    private static int[] isoLatinConverters = { 31, 81, 106, 83, 115, 112, 139 };

    /**
     * Returns an array of all the supported getConverter targets, with the ISO Latin converters first in the list.
     * @return All of the supported getConverter targets.
     */
    @NotNull
    public static int[] getAllConverters()
    {
        // Sizes the result to 13 slots, with the 7 ISO Latin keys first and then the 6
        // general-purpose keys, copied in that order into a new array on each call.
        int[] array = new int[isoLatinConverters.length + generalPurposeConverters.length];
        System.arraycopy(isoLatinConverters, 0, array, 0, isoLatinConverters.length);
        System.arraycopy(generalPurposeConverters, 0, array, isoLatinConverters.length, generalPurposeConverters.length);
        return array;
    }

    public static int[] getGeneralPurposeConverters()
    {
        // Returns the static array itself rather than a copy, so changing its entries also changes
        // what getAllConverters returns later.
        return generalPurposeConverters;
    }

    /**
     * Private constructor: the class only offers static methods.
     */
    private UnicodeConverterFactory()
    {
        super();
    }
}
