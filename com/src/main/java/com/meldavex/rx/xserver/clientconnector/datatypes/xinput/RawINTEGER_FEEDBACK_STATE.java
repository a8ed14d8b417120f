/*
 * Three ints read as a resolution and a minimum and maximum value. equals and hashCode cover all
 * three in order, and debugString writes the text as one description entry.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of an integer feedback as reported by GetFeedbackControl.
 */
@DataTypeProtocol
public class RawINTEGER_FEEDBACK_STATE implements Serializable {
    /**
     * CARD32 held in a signed int. A wire value above 2147483647 shows up negative here, and
     * toString prints it with a minus sign.
     */
    @CARD32 public final int resolution;
    /**
     * Stored as given. Nothing here checks that minValue is at most maxValue.
     */
    @INT32 public final int minValue;
    @INT32 public final int maxValue;

    public RawINTEGER_FEEDBACK_STATE(int resolution, int minValue, int maxValue) {
        this.resolution = resolution;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "integer-feedback");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Example output: "resolution 1, min 0, max 100".
        return "resolution " + resolution + ", min " + minValue + ", max " + maxValue;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawINTEGER_FEEDBACK_STATE that = (RawINTEGER_FEEDBACK_STATE) o;

        return resolution == that.resolution
                && minValue == that.minValue
                && maxValue == that.maxValue;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // For resolution 1, min 0 and max 100: 1, then 31, then 961 plus 100, which is 1061. Sums
        // past the int range wrap silently.
        result = 31 * result + resolution;
        result = 31 * result + minValue;
        result = 31 * result + maxValue;
        return result;
    }
}
