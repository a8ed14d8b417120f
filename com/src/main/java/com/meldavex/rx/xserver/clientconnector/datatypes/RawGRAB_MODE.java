/*
 * Wraps the one-byte grab mode of a grab request, printing it through the GrabMode enum and
 * comparing it by value.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pointer or keyboard grab mode: Synchronous or Asynchronous.
 */
@DataTypeProtocol
public class RawGRAB_MODE implements Serializable {
    /**
     * Kept as an int. The constructor stores it without checking whether it is a GrabMode value.
     */
    @CARD8 @ENUM(GrabMode.class) public final int value;

    public RawGRAB_MODE(int value) {
        this.value = value;
    }

    /**
     * The one-argument form labels the entry "mode". Use the two-argument form when a request has
     * more than one mode field.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "mode");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.enumeration(name, value, GrabMode.class);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawGRAB_MODE that = (RawGRAB_MODE) o;

        return value == that.value;
    }

    @Override
    public int hashCode() {
        // The hash is the mode value itself, which is consistent with equals comparing only that
        // value.
        return value;
    }
}
