/*
 * Holds one decoded doodad of a keyboard geometry as immutable fields: the position and ordering
 * values shared by every doodad, plus four references for the part that depends on its type. The
 * field annotations give the wire width of each value and tie type to the XKBDoodadType enum.
 * toString, equals and hashCode all reach into the nested part. So two doodads match only when
 * their common fields agree and their nested parts compare equal one by one.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A doodad of an XKB geometry: the common fields, then the part for its type. Only the part that matches the type is set; the others are null.
 */
@DataTypeProtocol
public class XKBDoodad implements Serializable {
    @CARD32 public final int name;
    /**
     * type keeps the raw byte, not an XKBDoodadType constant; read through that enum's ordinals, a
     * value of 3 would be Text.
     */
    @CARD8 @ENUM(XKBDoodadType.class) public final int type;
    @CARD8 public final int priority;
    /**
     * top, left and angle are marked INT16, so unlike the CARD fields around them they may hold
     * negative values.
     */
    @INT16 public final int top;
    @INT16 public final int left;
    @INT16 public final int angle;
    @Nullable public final XKBShapeDoodad shapeDoodad;
    @Nullable public final XKBTextDoodad textDoodad;
    @Nullable public final XKBIndicatorDoodad indicatorDoodad;
    @Nullable public final XKBLogoDoodad logoDoodad;

    public XKBDoodad(int name, int type, int priority, int top, int left, int angle, @Nullable XKBShapeDoodad shapeDoodad, @Nullable XKBTextDoodad textDoodad, @Nullable XKBIndicatorDoodad indicatorDoodad, @Nullable XKBLogoDoodad logoDoodad) {
        this.name = name;
        this.type = type;
        this.priority = priority;
        this.top = top;
        this.left = left;
        this.angle = angle;
        this.shapeDoodad = shapeDoodad;
        this.textDoodad = textDoodad;
        this.indicatorDoodad = indicatorDoodad;
        this.logoDoodad = logoDoodad;
    }

    /**
     * Uses the default label "doodad"; the two-argument form lets a caller label each entry, for
     * example by its index in a list.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "doodad");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Appends only the first non-null part, checked in the order shape, text, indicator, logo;
        // when all four are null the string ends in "null".
        return "name=" + name + ", type=" + type + ", priority=" + priority + ", top=" + top + ", left=" + left + ", angle=" + angle + ", " + (shapeDoodad != null ? shapeDoodad : textDoodad != null ? textDoodad : indicatorDoodad != null ? indicatorDoodad : logoDoodad);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // Compares classes with getClass rather than instanceof, so an instance of a subclass
        // never equals a plain XKBDoodad.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBDoodad that = (XKBDoodad) o;

        return name == that.name
                && type == that.type
                && priority == that.priority
                && top == that.top
                && left == that.left
                && angle == that.angle
                && Objects.equals(shapeDoodad, that.shapeDoodad)
                && Objects.equals(textDoodad, that.textDoodad)
                && Objects.equals(indicatorDoodad, that.indicatorDoodad)
                && Objects.equals(logoDoodad, that.logoDoodad);
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31. Int overflow wraps silently,
        // and a null part adds 0 through Objects.hashCode, so a doodad with no part still hashes.
        int result = 0;
        result = 31 * result + name;
        result = 31 * result + type;
        result = 31 * result + priority;
        result = 31 * result + top;
        result = 31 * result + left;
        result = 31 * result + angle;
        result = 31 * result + Objects.hashCode(shapeDoodad);
        result = 31 * result + Objects.hashCode(textDoodad);
        result = 31 * result + Objects.hashCode(indicatorDoodad);
        result = 31 * result + Objects.hashCode(logoDoodad);
        return result;
    }
}
