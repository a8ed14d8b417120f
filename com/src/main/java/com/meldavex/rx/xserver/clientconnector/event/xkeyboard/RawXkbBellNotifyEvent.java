/*
 * Serializable value holding the bell body of an XKEYBOARD event: five numeric bell settings, an
 * atom, a window and a flag. debugString writes all eight fields in declaration order. equals
 * checks the cheap int fields before calling into the two object fields. hashCode folds the fields
 * in declaration order starting from 0.
 */
package com.meldavex.rx.xserver.clientconnector.event.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Body of the XKEYBOARD event sent when a bell was rung. It is carried inside a {@link
 * RawXkbEvent}, whose xkbType selects it.
 */
@DataTypeProtocol
public class RawXkbBellNotifyEvent implements Serializable {
    /**
     * Java serialization matches on this id when reading a stored form back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The first three fields are CARD8 values kept in ints.
     */
    @CARD8
    public final int bellClass;

    @CARD8
    public final int bellID;

    @CARD8
    public final int percent;

    /**
     * pitch and duration are CARD16, so 0 to 65535, kept in ints.
     */
    @CARD16
    public final int pitch;

    @CARD16
    public final int duration;

    /**
     * Required non-null, like window: equals, hashCode and debugString call its methods without a
     * check.
     */
    @NotNull
    public final RawATOM name;

    @NotNull
    public final RawWINDOW window;

    /**
     * A CARD8 value kept in an int and compared as given.
     */
    @CARD8
    public final int eventOnly;

    public RawXkbBellNotifyEvent(int bellClass, int bellID, int percent, int pitch, int duration, @NotNull RawATOM name, @NotNull RawWINDOW window, int eventOnly) {
        this.bellClass = bellClass;
        this.bellID = bellID;
        this.percent = percent;
        this.pitch = pitch;
        this.duration = duration;
        this.name = name;
        this.window = window;
        this.eventOnly = eventOnly;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.decimal("bell-class", bellClass);
        t.decimal("bell-id", bellID);
        t.decimal("percent", percent);
        t.decimal("pitch", pitch);
        t.decimal("duration", duration);
        name.debugString(t, "name");
        window.debugString(t, "window");
        t.decimal("event-only", eventOnly);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXkbBellNotifyEvent that = (RawXkbBellNotifyEvent) o;

        // The int comparisons come first, so a mismatch there is decided before RawATOM.equals or
        // RawWINDOW.equals is called.
        return bellClass == that.bellClass
                && bellID == that.bellID
                && percent == that.percent
                && pitch == that.pitch
                && duration == that.duration
                && name.equals(that.name)
                && window.equals(that.window)
                && eventOnly == that.eventOnly;
    }

    @Override
    public int hashCode() {
        // The int arithmetic wraps on overflow. With bellClass 1, everything else 0 and both
        // object hashes 0, the running value reaches 887503681 before the last step, and 31 times
        // that wraps to 1742810335.
        int result = 0;
        result = 31 * result + bellClass;
        result = 31 * result + bellID;
        result = 31 * result + percent;
        result = 31 * result + pitch;
        result = 31 * result + duration;
        result = 31 * result + name.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + eventOnly;
        return result;
    }
}
