/*
 * Maps lower-cased font patterns to opened fonts in an access-ordered map capped at 64 entries.
 * Both methods are synchronized on the cache, so callers on several threads share one consistent
 * entry order.
 */
package com.meldavex.rx.xserver.dix.font;

import com.meldavex.rx.xserver.dix.Font;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remembers which font a requested font name opened, so opening the same name again skips the
 * font path search. Font names compare without regard to case. The cache keeps the most recently
 * used patterns only; the oldest is dropped when it is full.
 */
public class FontPatternCache {
    private static final int MAX_ENTRIES = 64;

    /**
     * The third constructor argument true orders entries by access, so a successful get also moves
     * that pattern to the young end. When a put pushes the size past MAX_ENTRIES, the least
     * recently used pattern is dropped.
     */
    private final Map<String, Font> patterns = new LinkedHashMap<String, Font>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(final Map.Entry<String, Font> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    @NotNull
    private static String key(@NotNull final String pattern) {
        // Locale.ROOT keeps the key independent of the default locale, so the same pattern always
        // maps to the same key.
        return pattern.toLowerCase(Locale.ROOT);
    }

    public synchronized void cacheFontPattern(@NotNull final String pattern, @NotNull final Font font) {
        patterns.put(key(pattern), font);
    }

    /**
     * @return the font cached for this pattern, or null.
     */
    @Nullable
    public synchronized Font findCachedFontPattern(@NotNull final String pattern) {
        return patterns.get(key(pattern));
    }
}
