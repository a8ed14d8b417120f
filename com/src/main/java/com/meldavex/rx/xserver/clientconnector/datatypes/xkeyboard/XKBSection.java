/*
 * Models one geometry section as a flat record: a name atom, signed position and angle, unsigned
 * size, a priority and three CARD8 counts, then the rows, doodads and overlays those counts size.
 * It nests XKBRow, XKBDoodad and XKBOverlay, so equals, hashCode and toString walk the whole tree
 * below it, and a section's debug output can grow large. Both debugString methods reduce to one
 * builder description built from toString.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A section of an XKB geometry: its place, size and angle, and its rows, doodads and overlays.
 */
@DataTypeProtocol
public class XKBSection implements Serializable {
    @NotNull public final RawATOM name;
    @INT16 public final int top;
    @INT16 public final int left;
    @CARD16 public final int width;
    @CARD16 public final int height;
    /**
     * angle is INT16 and may be negative, as may top and left, while width and height are CARD16
     * and non-negative on the wire.
     */
    @INT16 public final int angle;
    @CARD8 public final int priority;
    /**
     * Each of these three counts pairs with one array below through its annotation, and each is
     * CARD8, so a section carries at most 255 rows, 255 doodads and 255 overlays on the wire.
     */
    @CARD8 public final int nRows;
    @CARD8 public final int nDoodads;
    @CARD8 public final int nOverlays;
    @OBJECT_ARRAY("that.nRows") @NotNull public final XKBRow[] rows;
    @OBJECT_ARRAY("that.nDoodads") @NotNull public final XKBDoodad[] doodads;
    @OBJECT_ARRAY("that.nOverlays") @NotNull public final XKBOverlay[] overlays;

    /**
     * Stores every argument as given, with no copy of the arrays and no check that each count
     * matches its array's length.
     */
    public XKBSection(@NotNull RawATOM name, int top, int left, int width, int height, int angle, int priority, int nRows, int nDoodads, int nOverlays, @NotNull XKBRow[] rows, @NotNull XKBDoodad[] doodads, @NotNull XKBOverlay[] overlays) {
        this.name = name;
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
        this.angle = angle;
        this.priority = priority;
        this.nRows = nRows;
        this.nDoodads = nDoodads;
        this.nOverlays = nOverlays;
        this.rows = rows;
        this.doodads = doodads;
        this.overlays = overlays;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "section");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "name=" + name + ", " + "top=" + top + ", " + "left=" + left + ", " + "width=" + width + ", " + "height=" + height + ", " + "angle=" + angle + ", " + "priority=" + priority + ", " + "nRows=" + nRows + ", " + "nDoodads=" + nDoodads + ", " + "nOverlays=" + nOverlays + ", " + "rows=" + Arrays.toString(rows) + ", " + "doodads=" + Arrays.toString(doodads) + ", " + "overlays=" + Arrays.toString(overlays);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBSection that = (XKBSection) o;

        // name is compared first through RawATOM.equals, then the ten scalars, then the three
        // arrays, each of which delegates to its element type's equals.
        return name.equals(that.name)
                && top == that.top
                && left == that.left
                && width == that.width
                && height == that.height
                && angle == that.angle
                && priority == that.priority
                && nRows == that.nRows
                && nDoodads == that.nDoodads
                && nOverlays == that.nOverlays
                && Arrays.equals(rows, that.rows)
                && Arrays.equals(doodads, that.doodads)
                && Arrays.equals(overlays, that.overlays);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + name.hashCode();
        result = 31 * result + top;
        result = 31 * result + left;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + angle;
        result = 31 * result + priority;
        result = 31 * result + nRows;
        result = 31 * result + nDoodads;
        result = 31 * result + nOverlays;
        result = 31 * result + Arrays.hashCode(rows);
        result = 31 * result + Arrays.hashCode(doodads);
        result = 31 * result + Arrays.hashCode(overlays);
        return result;
    }
}
