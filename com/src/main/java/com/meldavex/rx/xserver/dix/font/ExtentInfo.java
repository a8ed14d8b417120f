/*
 * Carries the result of measuring a string in a font as an immutable value, read only through
 * getters.
 */
package com.meldavex.rx.xserver.dix.font;

import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.misc.DrawDirection;

import org.jetbrains.annotations.NotNull;

/**
 * The extents of a string in a font, as QueryTextExtents reports them.
 */
public final class ExtentInfo {
    @NotNull
    private final Font font;
    @NotNull
    private final DrawDirection drawDirection;
    /**
     * fontAscent and fontDescent belong to the font as a whole, whatever the string; the overall
     * values describe only the measured string.
     */
    private final int fontAscent;
    private final int fontDescent;
    /**
     * In the X protocol, overall-ascent is the largest ascent of any character in the string and
     * overall-descent the largest descent.
     */
    private final int overallAscent;
    private final int overallDescent;
    /**
     * Overall-width is the sum of the character widths; overall-left and overall-right are the
     * leftmost and rightmost ink edges, both measured from the origin.
     */
    private final int overallWidth;
    private final int overallLeft;
    private final int overallRight;

    /**
     * There is no equals or hashCode, so two instances compare by identity even when every value
     * matches.
     */
    public ExtentInfo(@NotNull final Font font, @NotNull final DrawDirection drawDirection, final int fontAscent,
                      final int fontDescent, final int overallAscent, final int overallDescent, final int overallWidth,
                      final int overallLeft, final int overallRight) {
        this.font = font;
        this.drawDirection = drawDirection;
        this.fontAscent = fontAscent;
        this.fontDescent = fontDescent;
        this.overallAscent = overallAscent;
        this.overallDescent = overallDescent;
        this.overallWidth = overallWidth;
        this.overallLeft = overallLeft;
        this.overallRight = overallRight;
    }

    @NotNull
    public Font getFont() {
        return font;
    }

    @NotNull
    public DrawDirection getDrawDirection() {
        return drawDirection;
    }

    public int getFontAscent() {
        return fontAscent;
    }

    public int getFontDescent() {
        return fontDescent;
    }

    public int getOverallAscent() {
        return overallAscent;
    }

    public int getOverallDescent() {
        return overallDescent;
    }

    public int getOverallWidth() {
        return overallWidth;
    }

    public int getOverallLeft() {
        return overallLeft;
    }

    public int getOverallRight() {
        return overallRight;
    }
}
