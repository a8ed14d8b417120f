/*
 * Collects plain font names, with a helper that adds the names taken from a list of font entries.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.font.entry.FontEntry;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class FontNames extends FontNameCollection<FontName> {
    public int addFontEntries(@Nullable final List<FontEntry> fontEntries) {
        // A null list adds nothing and yields 0; otherwise the result sums whatever addName
        // returns for each entry.
        if (fontEntries == null) { return 0; }

        int result = 0;
        for (final FontEntry entry : fontEntries) {
            result += addName(entry.getFontName());
        }
        return result;
    }
}
