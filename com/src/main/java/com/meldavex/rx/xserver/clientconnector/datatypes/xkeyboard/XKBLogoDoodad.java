/*
 * Holds the logo part of an XKB doodad: a colour index, a shape index and a logo name whose length
 * is carried beside it. Instances are immutable value holders. equals and hashCode use all four
 * fields, and debugString writes the toString text under logo-doodad or a given label.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of a logo doodad after the common doodad fields.
 */
@DataTypeProtocol
public class XKBLogoDoodad implements Serializable {
    @CARD8 public final int colorNdx;
    @CARD8 public final int shapeNdx;
    @CARD16 public final int logoNameLength;
    /**
     * The annotation ties the name to logoNameLength characters, but the constructor does not
     * check that the string has that length. equals compares both values, so a length that differs
     * makes two doodads unequal even when their names match.
     */
    @STRING8("that.logoNameLength") @NotNull public final String logoName;

    public XKBLogoDoodad(int colorNdx, int shapeNdx, int logoNameLength, @NotNull String logoName) {
        this.colorNdx = colorNdx;
        this.shapeNdx = shapeNdx;
        this.logoNameLength = logoNameLength;
        this.logoName = logoName;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "logo-doodad");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "colorNdx=" + colorNdx + ", " + "shapeNdx=" + shapeNdx + ", " + "logoNameLength=" + logoNameLength + ", " + "logoName=" + logoName;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBLogoDoodad that = (XKBLogoDoodad) o;

        return colorNdx == that.colorNdx
                && shapeNdx == that.shapeNdx
                && logoNameLength == that.logoNameLength
                && logoName.equals(that.logoName);
    }

    @Override
    public int hashCode() {
        // Starts at 0 and folds each field in the order that equals compares them, multiplying by
        // 31 at each step.
        int result = 0;
        result = 31 * result + colorNdx;
        result = 31 * result + shapeNdx;
        result = 31 * result + logoNameLength;
        result = 31 * result + logoName.hashCode();
        return result;
    }
}
