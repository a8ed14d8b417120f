package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.service.node.font.FontPathElementFactory;
import com.meldavex.rx.session.IFontPathOptions;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontPatternCache;
import com.meldavex.rx.xserver.dix.font.fpe.fserver.FontServerFPE;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.structures.FontID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * this keeps track of the list of possible sources of fonts
 */
public class FontPathManager {
    /**
     * Joins elements with PATH_SEPARATOR, so {"a","b"} gives "a,b" and an empty array gives "". A
     * separator is added only once the builder already holds text, so leading empty elements leave
     * none: {"", "a"} gives "a".
     */
    public static String getFontPathAsString(@NotNull String[] elements) {
        final StringBuilder path = new StringBuilder();
        for (final String element : elements) {
            if (path.length() > 0)
                path.append(PATH_SEPARATOR);
            path.append(element);
        }
        return path.toString();
    }

    private static final Logger logger = LogManager.getLogger();
    private static final Logger fontActivityLogger = LogManager.getLogger(FontPathManager.FONT_ACTIVITY_LOGGER_NAME);

    @NotNull
    public final static String FONT_ACTIVITY_LOGGER_NAME = "FontActivityLogger";

    @NotNull
    public final static String PATH_SEPARATOR = ",";

    @NotNull
    private final static String KANJI_FONT_NAME = "k14";
    @NotNull
    private final static String KANA_FONT_NAME = "shnm612r";
    @NotNull
    private final static String CURSOR_FONT_NAME = "cursor";
    @NotNull
    private final static String FIXED_FONT_NAME = "fixed";


    private final FontPathElementFactory fpeFactory;
    /**
     * This manager's ordered font path. It is replaced as a whole by setFontPathElements and
     * reset, and each holder in it carries one reference for this manager.
     */
    private List<FontPathElementHolder> fontPathElementHolders;

    /** maps font IDs to the FontPathElement in fontPathElementHolders */
    private final Map<FontID, IFontPathElement> fpeMap;

    /** font path element names used when the font path is reset to default */
    private String[] defaultFontPath;

    private FontPatternCache fontPatternCache;
    private boolean logFontActivity = false;
    private final IFontPathOptions fontPathOptions;

    public FontPathManager(FontPathElementFactory fpeFactory, IFontPathOptions fontPathOptions) {
        this.fpeFactory = fpeFactory;
        this.fontPathOptions = fontPathOptions;
        fontPathElementHolders = Collections.emptyList();
        fontPatternCache = new FontPatternCache();
        // Synchronized wrapper. The same map instance is handed to every copy made by the copy
        // constructor.
        fpeMap = Collections.synchronizedMap(new HashMap<FontID, IFontPathElement>());
        defaultFontPath = new String[0];
    }

    /**
     * Copies share fpeMap, the pattern cache, the default path array and the options with the
     * source, so fonts opened through either manager are closed through the same map. Only the
     * holder list is duplicated, and this copy takes its own reference on every holder, so a later
     * reset of the source releases only the source's references.
     */
    public FontPathManager(FontPathManager copy) {
        this.fpeFactory = copy.fpeFactory;
        this.fontPathOptions = copy.fontPathOptions;
        this.logFontActivity = copy.logFontActivity;
        this.fontPatternCache = copy.fontPatternCache;
        this.fpeMap = copy.fpeMap;
        this.defaultFontPath = copy.defaultFontPath;
        fontPathElementHolders = new ArrayList<FontPathElementHolder>(copy.fontPathElementHolders);
        for (final FontPathElementHolder holder : fontPathElementHolders) {
            holder.addReference(this);
        }
    }

    public FontPatternCache getFontPatternCache() {
        return fontPatternCache;
    }

    public boolean isLogFontActivity() {
        return logFontActivity;
    }

    public void setLogFontActivity(boolean enable) {
        logFontActivity = enable;
    }

    /**
     * add a font ID to the FPE map
     */
    void addToFPEMap(final FontID aFontID, final IFontPathElement aFPE) {
        fpeMap.put(aFontID, aFPE);
    }

    /**
     * An ID that was never mapped or was already closed is ignored. The mapping is removed before
     * the element is asked to close the font.
     */
    public void closeFont(FontID aFontID) {
        final IFontPathElement fpe = fpeMap.remove(aFontID);
        if (fpe != null)
            fpe.closeFont(aFontID);
    }


    /**
     * find the holder of an element of the current font path by name
     */
    @Nullable
    private FontPathElementHolder findExistingFPE(String name) {
        for (final FontPathElementHolder holder : fontPathElementHolders) {
            // Exact, case-sensitive name match; the first holder with that name wins.
            if (holder.get().getName().equals(name)) {
                return holder;
            }
        }
        return null;
    }

    @Nullable
    public Font getDefaultAnsiFixedFont(int clientIndex) throws ErrorException {
        // Each default font uses its own fixed ID, so the four defaults never share an fpeMap key.
        final FontID fid = new FontID(0x20);
        return openFont(clientIndex, fid, FIXED_FONT_NAME);
    }

    /**
     * get the default cursor font
     *
     * @return the cursor font, or null if the font could not be opened
     * @throws ErrorException
     */
    @Nullable
    public Font getDefaultCursorFont(int clientIndex) throws ErrorException {
        final FontID fid = new FontID(0x21);
        return openFont(clientIndex, fid, CURSOR_FONT_NAME);
    }

    /**
     * get the default global Kana font
     *
     * @return the Kana font, or null if the font could not be opened
     * @throws ErrorException
     */
    @Nullable
    public Font getDefaultKanaFont(int clientIndex) throws ErrorException {
        final FontID fid = new FontID(0x23);
        return openFont(clientIndex, fid, KANA_FONT_NAME);
    }

    /**
     * get the default global Kanji font
     *
     * @return the Kanji font, or null if the font could not be opened
     * @throws ErrorException
     */
    @Nullable
    public Font getDefaultKanjiFont(int clientIndex) throws ErrorException {
        final FontID fid = new FontID(0x22);
        return openFont(clientIndex, fid, KANJI_FONT_NAME);
    }

    /**
     * return the current font path as a list of strings
     *
     * @return font path as an array of strings (copy), may be of length 0
     */
    @NotNull
    public String[] getFontPath() {
        final String[] result = new String[fontPathElementHolders.size()];
        for (int i = 0; i < fontPathElementHolders.size(); i++) {
            final IFontPathElement fpe = fontPathElementHolders.get(i).get();
            result[i] = fpe.getName();
        }
        return result;
    }

    @NotNull
    public List<IFontPathElement> getFontPathElements() {
        final List<IFontPathElement> results = new ArrayList<IFontPathElement>(fontPathElementHolders.size());
        for (final FontPathElementHolder holder : fontPathElementHolders) {
            results.add(holder.get());
        }
        return results;
    }

    /**
     * move font server FPEs behind all other FPEs in the list
     */
    public void prioritizeBitmapFPEs() {
        // Collections.sort is stable, so elements keep their relative order within the
        // non-font-server group and within the font-server group. The list is sorted in place;
        // copies made earlier own separate lists and are unaffected.
        Collections.sort(fontPathElementHolders, new Comparator<FontPathElementHolder>() {
            @Override
            public int compare(FontPathElementHolder o1, FontPathElementHolder o2) {
                final boolean fpe1 = o1.get() instanceof FontServerFPE;
                final boolean fpe2 = o2.get() instanceof FontServerFPE;
                if (fpe1 == fpe2)
                    return 0;
                // Font server elements compare greater, so they sort after every other element.
                return fpe1 ? 1 : -1;
            }
        });
    }

    @NotNull
    public FontIterator<FontName> listFonts(String pattern, int maxNames) {
        return new FontNameIterator(this, pattern, maxNames);
    }

    @NotNull
    public FontIterator<FontNameWithInfo> listFontsWithInfo(String pattern, int maxNames) {
        return new FontNameWithInfoIterator(this, pattern, maxNames);
    }

    public void logFontActivity(RXMsg logMessage) {
        if (logFontActivity)
            fontActivityLogger.info(logMessage);
    }

    @Nullable
    public Font openFont(final int clientIndex, final FontID fontID, final String fontName) throws ErrorException {
        final FontOpener fontOpener = new FontOpener(clientIndex, this, fontID, fontName);
        return fontOpener.openFont();
    }

    /**
     * free all the data associated with a font list
     */
    public void reset() {
        // Drops only this manager's references. fpeMap, the default path and fonts already open
        // are left alone, while the pattern cache is replaced so no results from the old path are
        // reused.
        for (final FontPathElementHolder holder : fontPathElementHolders) {
            holder.removeReference(this);
        }
        fontPathElementHolders = Collections.emptyList();
        fontPatternCache = new FontPatternCache();
    }
    /**
     * the input strings are stored as the default paths, and will be
     * restored if the font path is reset to default
     *
     * @param defaultFontPath the elements to set as the default path
     */
    public void setDefaultFontPath(@NotNull String... defaultFontPath) {
        // Copied so later changes to the caller's array do not alter the defaults.
        this.defaultFontPath = Arrays.copyOf(defaultFontPath, defaultFontPath.length);
    }

    /**
     * replace the current font path with the list of elements given,
     * or with the default font path if no elements are given
     *
     * @param paths the elements to use in the current font path
     * @throws ErrorException
     */
    public void setFontPath(@NotNull String... paths) throws ErrorException {
        // No arguments restores the default path. persistOnly is true there, so empty default
        // entries are skipped rather than reported.
        if (paths.length == 0)
            setFontPathElements(defaultFontPath, true);
        else
            setFontPathElements(paths, false);
    }

    /**
     * replace the current font path with the list of elements given
     *
     * @param newPaths    the elements to use in the current font path
     * @param persistOnly if true, empty elements in newPaths are skipped instead of reported
     * @throws ErrorException if invalid paths are found in newPaths and the server is configured to
     *                        report invalid paths (see {@link IFontPathOptions#isSendErrorOnInvalidFontPath()}
     */
    private void setFontPathElements(@NotNull String[] newPaths, boolean persistOnly) throws ErrorException {
        // Collects holders for the new path; nothing is swapped in until every element has
        // resolved.
        List<FontPathElementHolder> newFontPathElementHolders = new ArrayList<FontPathElementHolder>(newPaths.length);

        try {
            for (final String path : newPaths) {
                // An empty element is an error for a client-supplied path (BadValue with value 0)
                // and is silently skipped for the default path.
                if (path.length() == 0) {
                    if (!persistOnly) {
                        // never send error if only checking persistent paths from
                        // default path
                        throw new ErrorException("Empty font path element", ErrorCode.BadValue,
                                path.length());
                    }
                } else {
                    // get the FontPathElement, or register a new one
                    FontPathElementHolder holder = findExistingFPE(path);
                    // Each holder collected here, found or newly built for this manager, carries a
                    // temporary reference that the finally block releases on every exit.
                    if (holder == null) {
                        final IFontPathElement fpe = fpeFactory.getFontPathElement(path);
                        if (fpe == null) {
                            // An unknown path type aborts the whole switch, and the current path
                            // stays as it was.
                            throw new ErrorException("No FPE type for path: " + path, ErrorCode.BadValue, 0);
                        }
                        holder = new FontPathElementHolder(fpe, this);
                    } else
                        // found
                        holder.addReference(this);
                    newFontPathElementHolders.add(holder);
                }
            }

            // at this point, all the elements have been ref'd
            // move new paths into place

            for (final FontPathElementHolder holder : newFontPathElementHolders) {
                // The lasting references for the new path are taken before the old ones are
                // dropped, so an element present in both paths never loses its last reference
                // during the switch.
                holder.addReference(this);
            }
            for (final FontPathElementHolder holder : fontPathElementHolders) {
                holder.removeReference(this);
            }
            // Reached only once every element resolved, so the path is replaced all or nothing.
            fontPathElementHolders = newFontPathElementHolders;
            // Logs the requested strings, including any empty ones that were skipped.
            logger.debug("Set font path to: {}", getFontPathAsString(newPaths));
            // Cached pattern results belong to the old path and are discarded.
            fontPatternCache = new FontPatternCache();
        } catch (ErrorException e) {
            // With the option off, the error is swallowed: the call returns normally and the
            // previous path stays in effect.
            if (fontPathOptions.isSendErrorOnInvalidFontPath()) {
                throw e;
            }
        } finally {
            // Releases the temporary references on success, on a swallowed error and on a rethrown
            // one alike. On success the references taken above remain, netting one per holder.
            for (final FontPathElementHolder holder : newFontPathElementHolders) {
                holder.removeReference(this);
            }
        }
    }
}
