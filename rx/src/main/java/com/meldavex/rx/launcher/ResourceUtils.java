package com.meldavex.rx.launcher;

import org.jetbrains.annotations.NotNull;

/**
 * Utility methods for working with resources.
 *
 */
public class ResourceUtils {

    private ResourceUtils() {
        // Nothing needed
    }

    /**
     * Convenience to adapt a String ResourceBundle String such that it is ready to be passed to MessageFormat.
     * It doubles any single quote that is not beside another single quote.
     * 
     */
    public static String forMessageFormat(@NotNull String resourceString) {
        StringBuilder result = new StringBuilder();
        int start = 0;
        int apostrophe;
        while ((apostrophe = resourceString.indexOf('\'', start)) != -1) {
            result.append(resourceString.substring(start, apostrophe + 1));
            if (isLoneApostrophe(resourceString, apostrophe)) {
                result.append('\'');
            }
            start = apostrophe + 1;
        }
        result.append(resourceString.substring(start));
        return result.toString();
    }

    /**
     * At either end of the string the missing neighbour reads as char 0, which counts as not an
     * apostrophe.
     */
    static boolean isLoneApostrophe(@NotNull String resourceString, int apostrophe) {
        assert resourceString.charAt(apostrophe) == '\'';
        char before = (apostrophe > 0) ? resourceString.charAt(apostrophe - 1) : 0;
        char after = (apostrophe < resourceString.length() - 1) ? resourceString.charAt(apostrophe + 1) : 0;
        return before != '\'' && after != '\'';
    }
}
