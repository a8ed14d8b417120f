/*
 * Holds one device resolution state record: a valuator count followed by three parallel arrays of
 * resolutions, minimums and maximums. Each array's OBJECT_ARRAY annotation takes its length from
 * nvaluators. The constructor stores the arrays as given, so the caller must keep all three
 * lengths equal to nvaluators. debugString dumps the fields in declaration order, and equals and
 * hashCode cover every field, comparing arrays by content.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawDeviceResolutionState implements Serializable {

    public RawDeviceResolutionState(int controlType, int length, int nvaluators, int[] resolutions, int[] mins, int[] maxes) {
        this.controlType = controlType;
        this.length = length;
        this.nvaluators = nvaluators;
        this.resolutions = resolutions;
        this.mins = mins;
        this.maxes = maxes;
    }

    @INT16
    public final int controlType;  /* DEVICE_RESOLUTION */
    @INT16
    public final int length;

    /**
     * Unlike RawDeviceResolutionControl, the count here is a 32-bit field, and this record has no
     * first-valuator field.
     */
    @INT32
    public final int nvaluators;

    /**
     * The three arrays line up by index; with nvaluators 2, six CARD32 values make up resolutions,
     * mins and maxes.
     */
    @OBJECT_ARRAY(value = "that.nvaluators", rawType = WireTypeEnum.CARD32)
    public final int[] resolutions;
    @OBJECT_ARRAY(value = "that.nvaluators", rawType = WireTypeEnum.CARD32)
    public final int[] mins;
    @OBJECT_ARRAY(value = "that.nvaluators", rawType = WireTypeEnum.CARD32)
    public final int[] maxes;

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("device resolution state");
        t.decimal("control type", controlType);
        t.decimal("length", length);
        t.decimal("number of valuators", nvaluators);
        t.array("resolutions", resolutions);
        t.array("minimums", mins);
        t.array("maximums", maxes);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawDeviceResolutionState that = (RawDeviceResolutionState) o;

        // Arrays are compared by content, so distinct arrays holding equal values still match; the
        // order of the checks does not change the result.
        return controlType == that.controlType && length == that.length && nvaluators == that.nvaluators && Arrays.equals(maxes, that.maxes) && Arrays.equals(mins, that.mins) && Arrays.equals(resolutions, that.resolutions);

    }

    @Override
    public int hashCode() {
        // Folds the same six fields that equals reads, so two equal states always share a hash.
        int result = controlType;
        result = 31 * result + length;
        result = 31 * result + nvaluators;
        result = 31 * result + Arrays.hashCode(resolutions);
        result = 31 * result + Arrays.hashCode(mins);
        result = 31 * result + Arrays.hashCode(maxes);
        return result;
    }
}
