/*
 * Immutable holder for one character's font metrics, five signed 16-bit values and an unsigned
 * 16-bit attributes field, with value equality and a one-line trace printout.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The metrics of one character of a font.
 */
@DataTypeProtocol
public class RawCHARINFO implements Serializable {
    @INT16 public final int leftSideBearing;
    @INT16 public final int rightSideBearing;
    @INT16 public final int characterWidth;
    @INT16 public final int ascent;
    @INT16 public final int descent;
    /**
     * The only unsigned field; it is stored as an int without interpretation and prints as a plain
     * number.
     */
    @CARD16 public final int attributes;

    public RawCHARINFO(int leftSideBearing, int rightSideBearing, int characterWidth, int ascent, int descent, int attributes) {
        this.leftSideBearing = leftSideBearing;
        this.rightSideBearing = rightSideBearing;
        this.characterWidth = characterWidth;
        this.ascent = ascent;
        this.descent = descent;
        this.attributes = attributes;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "charinfo");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // A character with bearings 1 and 7, width 8, ascent 10, descent 2 and attributes 0 prints
        // as lbearing 1, rbearing 7, width 8, ascent 10, descent 2, attributes 0.
        return "lbearing " + leftSideBearing + ", rbearing " + rightSideBearing + ", width " + characterWidth + ", ascent " + ascent + ", descent " + descent + ", attributes " + attributes;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawCHARINFO that = (RawCHARINFO) o;

        // All six fields must match, and the same six feed hashCode in the same order.
        return leftSideBearing == that.leftSideBearing
                && rightSideBearing == that.rightSideBearing
                && characterWidth == that.characterWidth
                && ascent == that.ascent
                && descent == that.descent
                && attributes == that.attributes;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the sum so far by 31, so with only attributes set to 1 the hash is
        // 1, and with only descent set to 1 it is 31.
        int result = 0;
        result = 31 * result + leftSideBearing;
        result = 31 * result + rightSideBearing;
        result = 31 * result + characterWidth;
        result = 31 * result + ascent;
        result = 31 * result + descent;
        result = 31 * result + attributes;
        return result;
    }
}
