/*
 * Mutable accumulator that XCharInfo.computeMinMax updates. One instance tracks minima and another
 * maxima, each field on its own, so the result need not match any single glyph. For example,
 * glyphs with bearing -1, width 8 and bearing 0, width 5 give a minimum of bearing -1 and width 5.
 */
package com.meldavex.rx.xserver.dix.font;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the minimum or maximum bounds of a set of glyph metrics. The minimum starts at the
 * largest INT16 and the maximum at the smallest, so the first glyph folded in sets every field.
 */
public final class XCharInfoBuilder {
    private int leftSideBearing;
    private int rightSideBearing;
    private int characterWidth;
    private int ascent;
    private int descent;
    private int attributes;

    private XCharInfoBuilder(final int start, final int attributesStart) {
        leftSideBearing = start;
        rightSideBearing = start;
        characterWidth = start;
        ascent = start;
        descent = start;
        attributes = attributesStart;
    }

    @NotNull
    public static XCharInfoBuilder initMinMetrics() {
        // Attributes start at 0xFFFF, the largest CARD16, so the first glyph's attributes replace
        // it, as for the INT16 fields.
        return new XCharInfoBuilder(Short.MAX_VALUE, 0xFFFF);
    }

    @NotNull
    public static XCharInfoBuilder initMaxMetrics() {
        // Attributes start at 0, the smallest CARD16.
        return new XCharInfoBuilder(Short.MIN_VALUE, 0);
    }

    /**
     * Package-private: only XCharInfo.computeMinMax feeds glyphs in.
     */
    void min(@NotNull final XCharInfo xci) {
        leftSideBearing = Math.min(leftSideBearing, xci.getLeftSideBearing());
        rightSideBearing = Math.min(rightSideBearing, xci.getRightSideBearing());
        characterWidth = Math.min(characterWidth, xci.getCharacterWidth());
        ascent = Math.min(ascent, xci.getAscent());
        descent = Math.min(descent, xci.getDescent());
        attributes = Math.min(attributes, xci.getAttributes());
    }

    void max(@NotNull final XCharInfo xci) {
        leftSideBearing = Math.max(leftSideBearing, xci.getLeftSideBearing());
        rightSideBearing = Math.max(rightSideBearing, xci.getRightSideBearing());
        characterWidth = Math.max(characterWidth, xci.getCharacterWidth());
        ascent = Math.max(ascent, xci.getAscent());
        descent = Math.max(descent, xci.getDescent());
        attributes = Math.max(attributes, xci.getAttributes());
    }

    @NotNull
    public XCharInfo build() {
        // With no glyph folded in, the fields keep their starting extremes rather than zeros.
        // Bounds that do come out all zero return the shared EMPTY_CHARACTER.
        return XCharInfo.factory(leftSideBearing, rightSideBearing, characterWidth, ascent, descent, attributes);
    }
}
