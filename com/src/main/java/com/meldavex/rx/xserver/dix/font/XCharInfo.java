/*
 * Immutable per-glyph metrics built only through factory, which returns one shared instance for
 * all-zero metrics. Helpers derive the inked box from the bearings, ascent and descent.
 * computeMinMax feeds a glyph into two XCharInfoBuilder accumulators that collect a font's minimum
 * and maximum bounds field by field.
 */
package com.meldavex.rx.xserver.dix.font;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * The metrics of one glyph, as the CHARINFO of the protocol carries them: bearings and advance
 * width, ascent and descent in pixels, plus the font-specific attributes. Instances are immutable.
 */
public final class XCharInfo implements Serializable {
    /**
     * All metrics zero: a glyph that does not exist or draws nothing.
     */
    public static final XCharInfo EMPTY_CHARACTER = new XCharInfo(0, 0, 0, 0, 0, 0);

    private final int leftSideBearing;
    private final int rightSideBearing;
    private final int characterWidth;
    private final int ascent;
    private final int descent;
    private final int attributes;

    /**
     * Private, so every instance goes through factory and all-zero metrics always share
     * EMPTY_CHARACTER.
     */
    private XCharInfo(final int leftSideBearing, final int rightSideBearing, final int characterWidth,
                      final int ascent, final int descent, final int attributes) {
        this.leftSideBearing = leftSideBearing;
        this.rightSideBearing = rightSideBearing;
        this.characterWidth = characterWidth;
        this.ascent = ascent;
        this.descent = descent;
        this.attributes = attributes;
    }

    /**
     * Metrics that are all zero give the shared EMPTY_CHARACTER.
     */
    @NotNull
    public static XCharInfo factory(final int leftSideBearing, final int rightSideBearing, final int characterWidth,
                                    final int ascent, final int descent, final int attributes) {
        // Attributes count in this test, so a glyph with zero metrics but nonzero attributes gets
        // its own instance, although isEmpty still reports it empty.
        if (leftSideBearing == 0 && rightSideBearing == 0 && characterWidth == 0 && ascent == 0 && descent == 0
                && attributes == 0) {
            return EMPTY_CHARACTER;
        }
        return new XCharInfo(leftSideBearing, rightSideBearing, characterWidth, ascent, descent, attributes);
    }

    public int getLeftSideBearing() {
        return leftSideBearing;
    }

    public int getRightSideBearing() {
        return rightSideBearing;
    }

    public int getCharacterWidth() {
        return characterWidth;
    }

    public int getAscent() {
        return ascent;
    }

    public int getDescent() {
        return descent;
    }

    public int getAttributes() {
        return attributes;
    }

    /**
     * A glyph without extent and without advance.
     */
    public boolean isEmpty() {
        // Attributes are ignored here, unlike in factory and equals.
        return leftSideBearing == 0 && rightSideBearing == 0 && characterWidth == 0 && ascent == 0 && descent == 0;
    }

    /**
     * Text with a negative advance is drawn right to left.
     */
    public boolean isLeftToRight() {
        // A zero width counts as left to right.
        return characterWidth >= 0;
    }

    public int glyphWidthInPixels() {
        // Example: a left bearing of -1 and a right bearing of 6 give an ink box 7 pixels wide;
        // the advance width is separate and may differ.
        return rightSideBearing - leftSideBearing;
    }

    public int glyphHeightInPixels() {
        // Example: ascent 10 and descent 3 give 13 rows.
        return ascent + descent;
    }

    /**
     * Equal bearings, width, ascent and descent; the attributes are not compared.
     */
    public boolean hasEqualDimensions(@NotNull final XCharInfo other) {
        return leftSideBearing == other.leftSideBearing && rightSideBearing == other.rightSideBearing
                && characterWidth == other.characterWidth && ascent == other.ascent && descent == other.descent;
    }

    /**
     * Folds these metrics into running minimum and maximum bounds, field by field.
     */
    public void computeMinMax(@NotNull final XCharInfoBuilder minBounds, @NotNull final XCharInfoBuilder maxBounds) {
        // Each builder is updated independently. Call this once per glyph, then build each builder
        // to read the bounds.
        minBounds.min(this);
        maxBounds.max(this);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final XCharInfo that = (XCharInfo) o;
        // Reuses hasEqualDimensions and adds attributes, matching hashCode, which covers all six
        // fields.
        return hasEqualDimensions(that) && attributes == that.attributes;
    }

    @Override
    public int hashCode() {
        int result = leftSideBearing;
        result = 31 * result + rightSideBearing;
        result = 31 * result + characterWidth;
        result = 31 * result + ascent;
        result = 31 * result + descent;
        result = 31 * result + attributes;
        return result;
    }

    @Override
    public String toString() {
        return "XCharInfo[lsb=" + leftSideBearing + ", rsb=" + rightSideBearing + ", width=" + characterWidth
                + ", ascent=" + ascent + ", descent=" + descent + ", attributes=" + attributes + "]";
    }
}
