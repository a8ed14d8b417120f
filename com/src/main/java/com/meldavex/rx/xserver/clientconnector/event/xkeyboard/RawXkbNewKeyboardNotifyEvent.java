/*
 * Holds a new-keyboard notification with the device's old and new keycode bounds, the request
 * codes and a change set and detail value. debugString, equals and hashCode all cover the same
 * nine fields in declaration order. The four keycode bounds are RawKEYCODE objects and are
 * delegated to that type's own methods.
 */
package com.meldavex.rx.xserver.clientconnector.event.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Body of the XKEYBOARD event sent when the keyboard of a device was replaced, or its keycode
 * range changed. It is carried inside a {@link RawXkbEvent}, whose xkbType selects it.
 */
@DataTypeProtocol
public class RawXkbNewKeyboardNotifyEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    @CARD8
    public final int oldDeviceID;

    /**
     * The new bounds come first and the old bounds after them, in the fields, constructor, dump,
     * equals and hash alike. Keeping that order everywhere stops the two ranges from being
     * confused.
     */
    @NotNull
    public final RawKEYCODE minKeyCode;

    @NotNull
    public final RawKEYCODE maxKeyCode;

    @NotNull
    public final RawKEYCODE oldMinKeyCode;

    @NotNull
    public final RawKEYCODE oldMaxKeyCode;

    @CARD8
    public final int requestMajor;

    @CARD8
    public final int requestMinor;

    @CARD16
    public final int changed;

    /**
     * Set from the constructor's notifyDetail parameter, so its name differs from that argument's
     * name; it is printed under the label "detail".
     */
    @CARD8
    public final int detail;

    /**
     * The four RawKEYCODE parameters sit side by side and can be swapped without a compile error,
     * which would silently exchange the old and new ranges.
     */
    public RawXkbNewKeyboardNotifyEvent(int oldDeviceID, @NotNull RawKEYCODE minKeyCode, @NotNull RawKEYCODE maxKeyCode, @NotNull RawKEYCODE oldMinKeyCode, @NotNull RawKEYCODE oldMaxKeyCode, int requestMajor, int requestMinor, int changed, int notifyDetail) {
        this.oldDeviceID = oldDeviceID;
        this.minKeyCode = minKeyCode;
        this.maxKeyCode = maxKeyCode;
        this.oldMinKeyCode = oldMinKeyCode;
        this.oldMaxKeyCode = oldMaxKeyCode;
        this.requestMajor = requestMajor;
        this.requestMinor = requestMinor;
        this.changed = changed;
        this.detail = notifyDetail;
    }

    /**
     * Keycodes write themselves through RawKEYCODE.debugString with a label, while the remaining
     * fields are written as decimals.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.decimal("old-device-id", oldDeviceID);
        minKeyCode.debugString(t, "min-key-code");
        maxKeyCode.debugString(t, "max-key-code");
        oldMinKeyCode.debugString(t, "old-min-key-code");
        oldMaxKeyCode.debugString(t, "old-max-key-code");
        t.decimal("request-major", requestMajor);
        t.decimal("request-minor", requestMinor);
        t.decimal("changed", changed);
        t.decimal("detail", detail);
    }

    /**
     * Compares keycodes with equals and ints with ==. A null keycode stored through the
     * constructor would throw a NullPointerException here.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXkbNewKeyboardNotifyEvent that = (RawXkbNewKeyboardNotifyEvent) o;

        return oldDeviceID == that.oldDeviceID
                && minKeyCode.equals(that.minKeyCode)
                && maxKeyCode.equals(that.maxKeyCode)
                && oldMinKeyCode.equals(that.oldMinKeyCode)
                && oldMaxKeyCode.equals(that.oldMaxKeyCode)
                && requestMajor == that.requestMajor
                && requestMinor == that.requestMinor
                && changed == that.changed
                && detail == that.detail;
    }

    /**
     * Follows equals field for field, so two events that compare equal always produce the same
     * hash. Arithmetic overflow wraps and is expected.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + oldDeviceID;
        result = 31 * result + minKeyCode.hashCode();
        result = 31 * result + maxKeyCode.hashCode();
        result = 31 * result + oldMinKeyCode.hashCode();
        result = 31 * result + oldMaxKeyCode.hashCode();
        result = 31 * result + requestMajor;
        result = 31 * result + requestMinor;
        result = 31 * result + changed;
        result = 31 * result + detail;
        return result;
    }
}
