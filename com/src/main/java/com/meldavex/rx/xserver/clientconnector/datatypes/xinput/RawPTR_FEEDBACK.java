/*
 * Holds the three CARD16 values of a pointer feedback as immutable fields, renders them as one
 * text line for the protocol debug output, and compares and hashes all three, so instances with
 * equal values are interchangeable in sets and maps.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pointer feedback control values: acceleration as a fraction and its threshold.
 */
@DataTypeProtocol
public class RawPTR_FEEDBACK implements Serializable {
    @CARD16 public final int accelNum;
    @CARD16 public final int accelDenom;
    @CARD16 public final int threshhold;

    /**
     * Stores the values as given; nothing here limits them to 16 bits or requires a nonzero
     * accelDenom.
     */
    public RawPTR_FEEDBACK(int accelNum, int accelDenom, int threshhold) {
        this.accelNum = accelNum;
        this.accelDenom = accelDenom;
        this.threshhold = threshhold;
    }

    /**
     * Logs under the default label through the two-argument form.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "ptr-feedback");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Example: 3, 2 and 4 give "accel 3/2, threshold 4"; the fraction is printed rather than
        // divided, so a zero denominator causes no arithmetic here.
        return "accel " + accelNum + "/" + accelDenom + ", threshold " + threshhold;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawPTR_FEEDBACK that = (RawPTR_FEEDBACK) o;

        return accelNum == that.accelNum
                && accelDenom == that.accelDenom
                && threshhold == that.threshhold;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + accelNum;
        result = 31 * result + accelDenom;
        result = 31 * result + threshhold;
        return result;
    }
}
