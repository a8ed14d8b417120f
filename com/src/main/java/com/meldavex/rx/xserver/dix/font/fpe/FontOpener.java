/*
 * Resolves one client request to open a font under a given font ID. It first tries the font
 * pattern cache, then asks each font path element in turn. When an element answers with an alias,
 * the scan restarts from the first element under the alias name. findFont is a loop driven by the
 * fields checkedFontCache, openFontResult, fpeIterator and fpe, and each pass takes exactly one
 * step. A success returns a new Font bound to the ID, caches it when its info allows, and records
 * which element served it. If every route is used up, the failure is logged and a BadName error is
 * thrown.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.messages.fontactivity.FoundFontAliasMsg;
import com.meldavex.rx.messages.fontactivity.FoundFontInCacheMsg;
import com.meldavex.rx.messages.fontactivity.FoundFontInCatalogMsg;
import com.meldavex.rx.messages.fontactivity.OpenFontAttemptMsg;
import com.meldavex.rx.messages.fontactivity.OpenFontFailureMsg;
import com.meldavex.rx.messages.fontactivity.OpenFontSuccessMsg;
import com.meldavex.rx.messages.fontactivity.ScaleFontMsg;
import com.meldavex.rx.messages.fontactivity.SearchingInFontCatalogMsg;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontOrigin;
import com.meldavex.rx.xserver.dix.font.FontPatternCache;
import com.meldavex.rx.xserver.dix.font.FontResult;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapSources;
import com.meldavex.rx.xserver.dix.structures.FontID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FontOpener {
    private static final Logger logger = LogManager.getLogger();

    private final FontID fontid;
    /**
     * The name exactly as the client asked for it. It never changes, and it is the key for the
     * pattern cache, the reference for alias-loop checks and the name in the failure error.
     */
    private final String requestedFontName;
    @NotNull
    private final BitmapFormat fontFormat;
    @NotNull
    private final FontPathManager fontPathManager;
    private final int clientIndex;
    @NotNull
    private final BitmapSources bitmapSources;

    /**
     * While false, the next loop pass consults the pattern cache. It is set back to false after
     * each alias that is followed.
     */
    private boolean checkedFontCache;

    @Nullable
    private String fontName;
    @NotNull
    private final Set<String> fontAliases;
    @Nullable
    private Iterator<IFontPathElement> fpeIterator;
    @Nullable
    private IFontPathElement fpe;

    @Nullable
    private OpenFontResult openFontResult;

    FontOpener(final int clientIndex, @NotNull final FontPathManager fontPathManager, final FontID fontid, final String fontName) {
        this.clientIndex = clientIndex;
        this.fontPathManager = fontPathManager;
        this.fontid = fontid;
        this.requestedFontName = fontName;

        fontFormat = BitmapFormat.fontDefaultFormat(); // TODO If we support targetable formats, then we need to change this

        checkedFontCache = false;

        this.fontName = fontName;
        fontAliases = new TreeSet<>(); // Note that we use this to detect font alias loops!
        fpeIterator = fontPathManager.getFontPathElements().iterator();
        fpe = null;

        openFontResult = null;

        // Built once from the whole font path and shared by every element queried for this
        // request.
        bitmapSources = new BitmapSources(fontPathManager.getFontPathElements());
    }

    @Nullable
    public Font openFont() throws ErrorException {
        if (fontPathManager.isLogFontActivity()) {
            // TODO Log more details about where we're searching, etc.
            fontPathManager.logFontActivity(new OpenFontAttemptMsg(clientIndex, fontName));
        }

        return findFont();
    }

    @Nullable
    private Font checkFontCache() {
        FontPatternCache fpc = fontPathManager.getFontPatternCache();

        // With no pattern cache configured, the lookup is simply a miss.
        if (fpc != null) {
            final Font font = fpc.findCachedFontPattern(requestedFontName);

            if (font != null) {
                // TODO: WTF is the difference between pfont and cacheable?
                if (font.getFontInfo().isCachable()) {
                    return font; // TODO Do we have to verify if numScalable is not zero?
                }
            }
        }

        return null;
    }

    @Nullable
    private Font findFont() throws ErrorException {
        // These locals keep only one level of saved state. For a nested alias (N aliases to A, A
        // aliases to B), saving at B overwrites the state saved at A. Once B is exhausted, the
        // scan for A resumes, and after that the search gives up without returning to N.
        Iterator<IFontPathElement> fpeIteratorSaved = null;
        String fontNameSaved = null;

        while (true) {
            if (!checkedFontCache) {
                checkedFontCache = true;

                Font font = checkFontCache();

                if (font != null) {
                    // We have a Font from the cache, so we need to create a new Font based on that to return
                    font = new Font(fontid, font);
                    if (fontPathManager.isLogFontActivity()) {
                        fontPathManager.logFontActivity(new FoundFontInCacheMsg(clientIndex, font.getFontName()));
                    }

                    return font;
                }
            } else if (openFontResult != null) {
                if (fontPathManager.isLogFontActivity()) {
                    // fpe is non-null here, because openFontResult is set only on the pass that
                    // assigns fpe.
                    fontPathManager.logFontActivity(new SearchingInFontCatalogMsg(clientIndex, fontName, fpe.getName()));
                }

                if (openFontResult.result == FontResult.Successful) {
                    // We found it!
                    Font font = new Font(fontid, fpe.getName(), openFontResult.font);

                    // Caches the new font under requestedFontName, so a later request for the same
                    // name hits the cache even if it was reached through an alias.
                    referenceFont(font);

                    if (fontPathManager.isLogFontActivity()) {
                        fontPathManager.logFontActivity(new FoundFontInCatalogMsg(clientIndex, font.getFontName(), fpe.getName()));

                        final FontOrigin origin = openFontResult.font.getOrigin();
                        if (origin != null) {
                            // A scale message is logged only when at least one scale factor is
                            // nonzero.
                            if (origin.getXFactor() != 0 || origin.getYFactor() != 0) {
                                fontPathManager.logFontActivity(new ScaleFontMsg(clientIndex, origin.getScaledXlfdName(), (origin.getFileName() == null) ? "" : "(" + origin.getFileName() + ")"));
                            }
                        }

                        fontPathManager.logFontActivity(new OpenFontSuccessMsg(clientIndex, font.getFontName(),
                                                                               (origin == null || origin.getFileName() == null) ?
                                                                                       "" : " (" + origin.getFileName() + ")"));
                    }

                    // Records which element serves this font ID.
                    fontPathManager.addToFPEMap(fontid, fpe);
                    return font;
                } else if (openFontResult.result == FontResult.FontNameAlias) {
                    final String aliasName = openFontResult.aliasName.getName();

                    // An alias is skipped if it equals the requested name or was already followed.
                    // Example: requesting A, where A aliases to B and B aliases to A. B is
                    // followed, then the alias back to A is rejected with a warning, and scanning
                    // continues with the next element for B.
                    if (!requestedFontName.equals(aliasName) && !fontAliases.contains(aliasName)) {
                        fontAliases.add(aliasName);

                        // Save the current state
                        fontNameSaved = fontName;
                        fontName = aliasName;

                        fpeIteratorSaved = fpeIterator;
                        // The alias scan starts over from the first element of the path.
                        fpeIterator = fontPathManager.getFontPathElements().iterator();

                        checkedFontCache = false;

                        if (fontPathManager.isLogFontActivity()) {
                            fontPathManager.logFontActivity(new FoundFontAliasMsg(clientIndex, aliasName));
                        }
                    } else {
                        logger.warn(toString() + ": Circular font path: " + requestedFontName);
                    }
                }
                // Clearing the result lets the next pass move on; a result that is neither success
                // nor alias simply causes that element to be passed over.
                openFontResult = null;
            } else if (fpeIterator.hasNext()) {
                fpe = fpeIterator.next();
                // The result is not examined here; the next pass handles it through the
                // openFontResult branch.
                openFontResult = fpe.openFont(fontName, fontFormat, bitmapSources, fontid);
            } else {
                // Saved state exists only after an alias was followed. Restoring it resumes the
                // previous name's scan just after the element that returned the alias.
                if (fpeIteratorSaved != null && fontNameSaved != null) {
                    // Restore the most recent state from before the last FontNameAlias
                    fpeIterator = fpeIteratorSaved;
                    fpeIteratorSaved = null;
                    fontName = fontNameSaved;
                    fontNameSaved = null;
                } else {
                    break; // give up
                }
            }
        }

        if (fontPathManager.isLogFontActivity()) {
            // TODO: Can make message more detailed
            fontPathManager.logFontActivity(new OpenFontFailureMsg(clientIndex, requestedFontName));
        }

        // Every exit from the loop that is not a successful return ends in this error, so findFont
        // never returns null.
        throw new ErrorException("No such font: " + requestedFontName, ErrorCode.BadName);
    }

    /**
     * Only fonts whose info is cachable are stored, keyed by the requested name rather than any
     * alias.
     */
    private void referenceFont(@NotNull final Font font) {
        // We keep a cache of open fonts on the assumption that clients with
        // kind hearts will CloseFont at some point.  However, since we've
        // put the Font structure out on the table, people may well reopen
        // the font using MakeAtom.  This little gem makes that work even
        // if they don't CloseFont again.

        if (font.getFontInfo().isCachable()) {
            FontPatternCache fpc = fontPathManager.getFontPatternCache();
            if (fpc != null) {
                fpc.cacheFontPattern(requestedFontName, font);
            }
        }
    }

    @NotNull
    @Override
    public String toString() {return "FontOpener(" + fontName + ")";}
}
