/*
 * Keycode range and key count, compared and hashed over all three fields in order. debugString
 * writes the text as one description entry.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key information of an input device in ListInputDevices.
 */
@DataTypeProtocol
public class RawKEYINFO implements Serializable {
    /**
     * CARD8 held in int, so the keycodes are non-negative when they come from the wire.
     */
    @CARD8 public final int minKeycode;
    @CARD8 public final int maxKeycode;
    /**
     * Stored as given. Nothing here ties it to the distance between minKeycode and maxKeycode.
     */
    @CARD16 public final int numKeys;

    public RawKEYINFO(int minKeycode, int maxKeycode, int numKeys) {
        this.minKeycode = minKeycode;
        this.maxKeycode = maxKeycode;
        this.numKeys = numKeys;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "key-info");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Example: min 8, max 255 and 248 keys print "keycodes 8-255, 248 keys".
        return "keycodes " + minKeycode + "-" + maxKeycode + ", " + numKeys + " keys";
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawKEYINFO that = (RawKEYINFO) o;

        return minKeycode == that.minKeycode
                && maxKeycode == that.maxKeycode
                && numKeys == that.numKeys;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // For 8, 255 and 248: 8, then 248 plus 255 (503), then 15593 plus 248, which is 15841.
        result = 31 * result + minKeycode;
        result = 31 * result + maxKeycode;
        result = 31 * result + numKeys;
        return result;
    }
}
