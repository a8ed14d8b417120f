/*
 * Stores font entries and answers name and XLFD-pattern lookups against them. Each lookup builds a
 * MatchRange that picks a window of the list: once sort() has run, a binary search finds an exact
 * name or the entries sharing the pattern's literal prefix; before that, the window is the whole
 * list. The lookup methods then test each entry in the window against the pattern and, when
 * scalable values are given, against the entry's capabilities.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.font.entry.AliasEntry;
import com.meldavex.rx.xserver.dix.font.entry.FontEntry;
import com.meldavex.rx.xserver.dix.font.entry.ScalableEntry;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.font.xlfd.FontScalable;
import com.meldavex.rx.xserver.dix.font.xlfd.FontXlfdReplace;
import com.meldavex.rx.xserver.dix.font.xlfd.PixelSizeAttribute;
import com.meldavex.rx.xserver.dix.font.xlfd.PointSizeAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** a font table */
public class FontTable {
    private final @NotNull List<FontEntry> table = new ArrayList<FontEntry>();
    /**
     * Set by sort(); only while true does MatchRange binary-search instead of returning the full
     * index range.
     */
    private boolean sorted = false;

    /**
     * Returns the backing list itself, not a copy.
     */
    public @NotNull Collection<FontEntry> values() {
        return table;
    }

    /**
     * Must run before lookups for the binary searches in MatchRange to be used; it orders entries
     * with FontEntry's comparator.
     */
    public void sort() {
        Collections.sort(table, FontEntry.getComparator());
        sorted = true;
    }

    public void addEntry(FontEntry prototype) {
        table.add(prototype);
    }

    public @NotNull List<FontEntry> findNameInScalableDir(FontName pat, @Nullable FontScalable vals) {
        final List<FontEntry> result = new LinkedList<FontEntry>();
        final MatchRange rangeMatcher = new MatchRange(pat);
        MatchRangeResult range = rangeMatcher.compute();
        // Non-null only when the pattern had no wildcard and an exact name was found in the sorted
        // table; that entry is returned alone without pattern or capability checks.
        FontEntry entry = range.getMatchedEntry();
        if (entry != null) {
            result.add(entry);
        } else {
            // When an exact search misses, the range is (1, 0), so this loop runs zero times and
            // the result is empty.
            for (int i = range.getStart(); i < range.getStop(); i++) {
                entry = table.get(i);
                final FontName name = entry.getFontName();
                /* keep entries that match the pattern */
                final boolean res = name.isPatternMatch(pat, range.getDashCount());
                if (res) {
                    /* and support the requested capabilities */
                    if (hasRequiredCapabilities(vals, entry)) {
                        result.add(entry);
                    }
                }
            }
        }
        return result;
    }

    /**
     * With no requested values, every entry qualifies. Otherwise scalable entries offer their
     * renderer's capabilities, aliases count as supporting all of them, and any other entry
     * supports none.
     */
    private boolean hasRequiredCapabilities(
            @Nullable FontScalable vals,
            @NotNull FontEntry entry)
    {
        if (vals == null)   // no scalable values requested
            return true;

        final Set<BitmapCapability> cap;
        if (entry instanceof ScalableEntry)
            cap = ((ScalableEntry)entry).getRenderer().getCapabilities();
        else if (entry instanceof AliasEntry)
            cap = EnumSet.allOf(BitmapCapability.class);
        else
            cap = EnumSet.noneOf(BitmapCapability.class);

        // An ARRAY pixel or point size needs MATRIX support; a requested character subset needs
        // CHARSUBSETTING.
        if ((vals.getPixelMatrix().getPixelSizeAttribute() == PixelSizeAttribute.ARRAY)
                || (vals.getPointMatrix().getPointSizeAttribute() == PointSizeAttribute.ARRAY)) {
            /* if transform matrixes aren't available */
            if (!cap.contains(BitmapCapability.MATRIX)) {
                return false;
            }
        }
        if (vals.getValuesSupplied().charSubsetSpecified) {
            if (!cap.contains(BitmapCapability.CHARSUBSETTING)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns only the first match, in table order, ignoring capabilities; null when nothing
     * matches.
     */
    public @Nullable FontEntry findNameInDir(FontName pat) {
        final List<FontEntry> list = findNameInScalableDir(pat, null);
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Like findNameInScalableDir, but caps the scan at max results and applies the alias options.
     */
    public @NotNull List<FontEntry> findNamesInScalableDir(FontName pat, int max, @Nullable FontScalable vals, @NotNull Set<AliasBehavior> aliasBehavior) {
        final List<FontEntry> result = new LinkedList<FontEntry>();
        final MatchRange rangeMatcher = new MatchRange(pat);
        MatchRangeResult rangeResult = rangeMatcher.compute();
        FontEntry entry = rangeResult.getMatchedEntry();
        // With &&'s precedence, an exact hit is returned alone when NormalAliasBehavior is set or
        // the hit is not an alias; an alias hit otherwise falls through to a scan of the window
        // left by the search. The exact-hit path adds its entry even when max is zero.
        if (entry != null && aliasBehavior.contains(AliasBehavior.NormalAliasBehavior) || (entry != null && !(entry instanceof AliasEntry))) {
            result.add(entry);
        } else {
            // The size check stops the scan once max entries are collected, so later matches in
            // the window are never tested.
            for (int i = rangeResult.getStart(); i < rangeResult.getStop() && result.size() < max; i++) {
                entry = table.get(i);
                final FontName name = entry.getFontName();
                /* keep entries that match the pattern */
                final boolean res = name.isPatternMatch(pat, rangeResult.getDashCount());
                if (res) {
                    /* and support the requested capabilities */
                    if (hasRequiredCapabilities(vals, entry)) {
                        /* when requested, scalable aliases
                           are ignored, not treated as absolute
                           aliases */
                        if (aliasBehavior.contains(AliasBehavior.IgnoreScalableAliases)
                                && (entry instanceof AliasEntry)) {
                            // An alias whose name parses as a valid XLFD with both pixel and point
                            // size UNDEFINED is skipped when IgnoreScalableAliases is requested.
                            final FontScalable tmpVals = new FontScalable();
                            if (name.isParsedXLFDNameValid(tmpVals, FontXlfdReplace.NONE)
                                    && (tmpVals.getPixelMatrix().getPixelSizeAttribute() == PixelSizeAttribute.UNDEFINED)
                                    && (tmpVals.getPointMatrix().getPointSizeAttribute() == PointSizeAttribute.UNDEFINED))
                                continue;
                        }

                        result.add(entry);
                        // Records the alias target on the entry's font name so callers can list
                        // both the alias and its target.
                        if (aliasBehavior.contains(AliasBehavior.ListAliasesAndTargetNames)
                                && (entry instanceof AliasEntry)) {
                            entry.getFontName().setResolvedName(((AliasEntry)entry).getResolved());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Window [start, stop) of table indices to scan, the dash count passed to the pattern match
     * (-1 when the pattern has no wildcard), and the exact hit, if any.
     */
    private static class MatchRangeResult {
        private final int start;
        private final int stop;
        private final int dashCount;
        private final FontEntry matchedEntry;

        MatchRangeResult(int start, int stop, int dashCount, FontEntry matchedEntry) {
            this.start = start;
            this.stop = stop;
            this.dashCount = dashCount;
            this.matchedEntry = matchedEntry;
        }

        public int getStart() {
            return start;
        }

        public int getStop() {
            return stop;
        }

        public int getDashCount() {
            return dashCount;
        }

        public FontEntry getMatchedEntry() {
            return matchedEntry;
        }
    }

    /**
     * Single-use search state for one pattern; compute() fills the fields and left, right and
     * center move during the binary search.
     */
    private class MatchRange {
        private final String xlfd;
        private final FontName pattern;
        private int firstWild;
        private int firstDigit;
        /**
         * Prefix length compared in findRange: the earlier of the first digit and the first
         * wildcard position.
         */
        private int first;
        private int left;
        private int right;
        private int center;
        private int dashCount;

        MatchRange(FontName fontNamePattern) {
            pattern = fontNamePattern;
            xlfd = pattern.getName();
            firstWild = -1;
            firstDigit = -1;
            dashCount = 0;
            first = 0;
            left = 0;
            right = 0;
            center = 0;
        }

        @NotNull MatchRangeResult compute() {
            findFirstWildAndDigit();
            left = 0;
            right = table.size();

            // Dash counts apply only to wildcard patterns; -1 marks an exact-name search.
            if (firstWild != -1) {
                dashCount = pattern.getNDashes();
            }
            else {
                dashCount = -1;
            }
            final MatchRangeResult result;
            if (!sorted) {
                result = new MatchRangeResult(left, right, dashCount, null);
            } else if (firstWild != -1) {
                // Example: for "-misc-fixed-13-*", the digit at index 12 precedes the wildcard at
                // 15, so the prefix "-misc-fixed-" (12 characters) is searched.
                if ((firstDigit != -1) && firstDigit < firstWild) {
                    first = firstDigit;
                } else {
                    first = firstWild;
                }
                result = findRange();
            } else {
                result = findMatch();
            }
            return result;
        }

        /**
         * Scans once, recording the first '?' or '*' and the first ASCII digit, and returns early
         * once both are known.
         */
        private void findFirstWildAndDigit() {
            for(int i = 0; i < xlfd.length(); i++) {
                final char c = xlfd.charAt(i);
                if ((c == '?' || c == '*') && (firstWild == -1)) {
                    firstWild = i;
                    /* can stop if firstDigit is also set */
                    if (firstDigit != -1) {
                        return;
                    }
                }
                if ((c >= '0' && c <= '9') && (firstDigit == -1)) {
                    firstDigit = i;
                    /* can stop if firstWild is also set */
                    if (firstWild != -1) {
                        return;
                    }
                }
            }
        }

        private @NotNull MatchRangeResult findRange() {
            //binary search
            while (left < right) {
                center = (left + right) / 2;
                String candidate = table.get(center).getFontName().getName();
                // compare only the part before the first wildcard or digit
                int cmp = compareToN(xlfd, candidate, first);
                // A center whose prefix equals the pattern's ends the search; the current [left,
                // right) window is then scanned. With no such entry the loop ends with left ==
                // right, an empty window.
                if (cmp == 0) {
                    break;
                } else if (cmp < 0) {
                    right = center;
                } else {
                    left = center + 1;
                }
            }
            return new MatchRangeResult(left, right, dashCount, null);
        }

        /**
         * Binary search for the whole name using FontName's comparator rather than String
         * ordering.
         */
        private @NotNull MatchRangeResult findMatch() {
            MatchRangeResult result = null;
            //binary search
            while (left < right) {
                center = (left + right) / 2;
                FontEntry entry = table.get(center);
                int cmp = FontName.getComparator().compare(xlfd, entry.getFontName().getName());
                if (cmp == 0) {
                    result = new MatchRangeResult(left, right, dashCount, entry);
                    break;
                } else if (cmp < 0) {
                    right = center;
                } else {
                    left = center + 1;
                }
            }
            if (result == null) {
                // Start 1 and stop 0 yield an empty scan in the callers' loops.
                result = new MatchRangeResult(1, 0, dashCount, null);
            }

            return result;
        }

        /**
         * Cuts each string to its first n characters, if longer, before comparing: with n = 7,
         * "-adobe-*" and "-adobe-courier" both become "-adobe-" and compare as 0.
         */
        private int compareToN (@NotNull String s1, @NotNull String s2, int n) {
            if (n < s1.length())
                s1 = s1.substring(0, n);
            if (n < s2.length())
                s2 = s2.substring(0, n);
            return s1.compareTo(s2);
        }
    }
}
