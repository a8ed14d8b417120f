/*
 * Keeps a per-session cache that maps client font IDs onto shared font entries, so that several
 * IDs naming the same font (same FPE name, font name and font info) share one numeric font index.
 * addFont looks up the ID first and then the content key; only when the content is new does it
 * allocate the next index and dispatch an add request through the executor to the request sink.
 * removeFont drops an ID and, once the last ID of an entry is gone, removes the entry and
 * dispatches a remove request for that index. The two maps are kept in step, so an entry reachable
 * by ID is also reachable by key until its last ID is removed.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.AddFontRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.RemoveFontRequestEnvelope;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.IAtomFactory;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class SessionFontCache {

    private static final Logger logger = LogManager.getLogger();

    private final NioExecutor executor;
    private final IAtomFactory atomFactory;

    /**
     * Content-keyed lookup holding one entry per distinct font, shared by every ID that names it.
     */
    private final Map<FontKey, FontEntry> entriesByFontKey = new HashMap<>();
    /**
     * ID-keyed lookup; several IDs can point at the same entry object.
     */
    private final Map<FontID, FontEntry> entriesByFontId = new HashMap<>();

    /**
     * Index given to the next new entry; it starts at 1 and only grows until reset, so indices
     * freed by removal are not handed out again.
     */
    private int nextFontIndex = 1;

    /**
     * Null until setRequestSink is called; it is passed to the executor with every add and remove
     * request.
     */
    private EnvelopeHandler<XRequestEnvelope> requestSink;

    public SessionFontCache(final NioExecutor executor, final IAtomFactory atomFactory) {
        this.executor = executor;
        this.atomFactory = atomFactory;
    }

    public void setRequestSink(final EnvelopeHandler<XRequestEnvelope> requestSink) {
        this.requestSink = requestSink;
    }

    public boolean isFont(final FontID fontId) {
        return entriesByFontId.containsKey(fontId);
    }

    /**
     * Registers a client font ID and returns its entry's index. Example: font A under ID x gets
     * index 1 and one add request; the same content under ID y is found by key, so y is recorded
     * and 1 returned with no request; adding x again only logs a warning and returns 1.
     */
    public int addFont(final Font font) {
        // Checking the ID before the key means a repeated ID never changes an entry's ID set.
        FontEntry entry = entriesByFontId.get(font.getFontID());
        if (entry == null) {
            FontKey key = new FontKey(font);
            entry = entriesByFontKey.get(key);
            if (entry == null) {
                //  No such font - create it
                entry = new FontEntry(nextFontIndex++, key);
                entriesByFontKey.put(key, entry);

                logger.debug("Added font to cache: {} -> {}", entry.fontIndex, key);

                //  Copy of the font under ID 0, built with the atom factory
                final Font fontWithAtoms = new Font(new FontID(0), atomFactory, font);

                //  Notify server of new font
                executor.dispatchAndRelease(requestSink, AddFontRequestEnvelope.create(entry.fontIndex, fontWithAtoms.getOrigin(), fontWithAtoms));
            }
            //  Add the font ID to the list of IDs for this font
            entry.ids.add(font.getFontID());
            entriesByFontId.put(font.getFontID(), entry);

            logger.debug("Added font ID to cache: {} -> {}", font.getFontID(), key);
        } else {
            // The existing mapping is kept even if the new font's content differs from the one
            // stored under this ID.
            logger.warn("Request to add font ID " + font.getFontID() + " when a font has already been added under that id");
        }
        return entry.fontIndex;
    }

    /**
     * Example: with IDs x and y on index 1, removing x leaves the entry in place; removing y
     * empties its set, drops the key and dispatches a remove for index 1. Unknown IDs only log a
     * warning.
     */
    public void removeFont(final FontID fontId) {
        final FontEntry entry = entriesByFontId.remove(fontId);
        if (entry != null) {
            logger.debug("Removed font ID from cache: {} -> {}", fontId, entry.fontKey);

            entry.ids.remove(fontId);
            if (entry.ids.isEmpty()) {
                //  No more IDs for this font - remove it
                entriesByFontKey.remove(entry.fontKey);

                logger.debug("Removed font from cache: {} -> {}", entry.fontIndex, entry.fontKey);

                //  Notify server to remove font
                executor.dispatchAndRelease(requestSink, RemoveFontRequestEnvelope.create(entry.fontIndex));
            }
        } else {
            logger.warn("Request to remove font ID " + fontId + " when there is no such id");
        }
    }

    /**
     * Returns a new list, empty when no ID matches; its order follows HashMap iteration and is not
     * stable.
     */
    public List<FontID> getFontIDs(final int clientIndex) {
        final List<FontID> fontIds = new ArrayList<>();
        for (final FontID fontId : entriesByFontId.keySet()) {
            if (fontId.getClientIndex() == clientIndex) {
                fontIds.add(fontId);
            }
        }
        return fontIds;
    }

    /**
     * Clears both maps and restarts numbering at 1 without dispatching any remove request.
     */
    public void reset() {
        nextFontIndex = 1;
        entriesByFontKey.clear();
        entriesByFontId.clear();

        logger.debug("Reset font to cache");
    }

    public boolean isEmpty() {
        return entriesByFontId.isEmpty();
    }

    /**
     * Equality and hash over fpeName, fontName and fontInfo, each compared null-tolerantly so two
     * nulls match; hashCode combines the same three fields, keeping it consistent with equals.
     */
    private static class FontKey {

        public final String fpeName;
        public final String fontName;
        public final FontInfo fontInfo;

        private FontKey(final Font font) {
            this.fpeName = font.getFpeName();
            this.fontName = font.getFontName();
            this.fontInfo = font.getFontInfo();
        }

        @Override
        public boolean equals(@Nullable final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final FontKey fontKey = (FontKey) obj;

            if (fontName != null ? !fontName.equals(fontKey.fontName) : fontKey.fontName != null) {
                return false;
            }
            if (fpeName != null ? !fpeName.equals(fontKey.fpeName) : fontKey.fpeName != null) {
                return false;
            }
            if (fontInfo != null ? !fontInfo.equals(fontKey.fontInfo) : fontKey.fontInfo != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = fpeName != null ? fpeName.hashCode() : 0;
            result = 31 * result + (fontName != null ? fontName.hashCode() : 0);
            result = 31 * result + (fontInfo != null ? fontInfo.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Gives only the font name, which is what the cache's log lines print for a key.
            return fontName;
        }

    }

    /**
     * An index plus the set of IDs currently mapped to it; the entry is dropped once this set
     * becomes empty.
     */
    private static class FontEntry {

        public final int fontIndex;
        public final FontKey fontKey;
        public final Set<FontID> ids = new HashSet<>();

        private FontEntry(final int fontIndex, final FontKey fontKey) {
            this.fontIndex = fontIndex;
            this.fontKey = fontKey;
        }

    }

}
