/*
 * Serializable value holding the controls body of an XKEYBOARD event: a group count, three 32-bit
 * control masks, a keycode, an event type and a request major/minor pair. debugString, equals and
 * hashCode walk all eight fields in declaration order. The hash starts from 0 because no base
 * class contributes.
 */
package com.meldavex.rx.xserver.clientconnector.event.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Body of the XKEYBOARD event sent when keyboard controls were enabled, disabled or changed. It
 * is carried inside a {@link RawXkbEvent}, whose xkbType selects it.
 */
@DataTypeProtocol
public class RawXkbControlsNotifyEvent implements Serializable {
    /**
     * Java serialization matches on this id when reading a stored form back.
     */
    private static final long serialVersionUID = 1L;

    @CARD8
    public final int numGroups;

    /**
     * A CARD32 held in a signed int, like the next two fields. Values above 0x7FFFFFFF are stored
     * as negatives (0xFFFFFFFF is -1), but equality and hashing work on the same bit pattern, so
     * they are unaffected.
     */
    @CARD32
    public final int changedControls;

    @CARD32
    public final int enabledControls;

    @CARD32
    public final int enabledControlChanges;

    /**
     * Required non-null: debugString, equals and hashCode call its methods directly.
     */
    @NotNull
    public final RawKEYCODE keycode;

    /**
     * eventType, requestMajor and requestMinor are CARD8 values held in ints, and the code does
     * not check their range.
     */
    @CARD8
    public final int eventType;

    @CARD8
    public final int requestMajor;

    @CARD8
    public final int requestMinor;

    public RawXkbControlsNotifyEvent(int numGroups, int changedControls, int enabledControls, int enabledControlChanges, @NotNull RawKEYCODE keycode, int eventType, int requestMajor, int requestMinor) {
        this.numGroups = numGroups;
        this.changedControls = changedControls;
        this.enabledControls = enabledControls;
        this.enabledControlChanges = enabledControlChanges;
        this.keycode = keycode;
        this.eventType = eventType;
        this.requestMajor = requestMajor;
        this.requestMinor = requestMinor;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.decimal("num-groups", numGroups);
        t.decimal("changed-controls", changedControls);
        t.decimal("enabled-controls", enabledControls);
        t.decimal("enabled-control-changes", enabledControlChanges);
        keycode.debugString(t, "keycode");
        t.decimal("event-type", eventType);
        t.decimal("request-major", requestMajor);
        t.decimal("request-minor", requestMinor);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXkbControlsNotifyEvent that = (RawXkbControlsNotifyEvent) o;

        // The keycode check sits in the middle of the chain, so it runs only if the four ints
        // before it already match.
        return numGroups == that.numGroups
                && changedControls == that.changedControls
                && enabledControls == that.enabledControls
                && enabledControlChanges == that.enabledControlChanges
                && keycode.equals(that.keycode)
                && eventType == that.eventType
                && requestMajor == that.requestMajor
                && requestMinor == that.requestMinor;
    }

    @Override
    public int hashCode() {
        // Eight steps starting from 0. With numGroups 2 and every other part 0, the result is
        // 2·31^7, which is 55045133822 before wrapping and 3505545214 mod 2^32. That is above 2^31
        // - 1, so as an int it is -789422082.
        int result = 0;
        result = 31 * result + numGroups;
        result = 31 * result + changedControls;
        result = 31 * result + enabledControls;
        result = 31 * result + enabledControlChanges;
        result = 31 * result + keycode.hashCode();
        result = 31 * result + eventType;
        result = 31 * result + requestMajor;
        result = 31 * result + requestMinor;
        return result;
    }
}
