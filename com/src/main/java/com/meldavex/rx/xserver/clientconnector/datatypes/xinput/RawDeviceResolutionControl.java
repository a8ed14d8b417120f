/*
 * Holds one device resolution control record as immutable fields, each annotated with its wire
 * type. The resolutions array takes its element count from nvaluators through the OBJECT_ARRAY
 * expression, so the two must agree; the constructor stores the array as given without checking
 * this. debugString writes a labelled dump of every field, and equals and hashCode compare all
 * fields, arrays by content.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawDeviceResolutionControl implements Serializable {

    public RawDeviceResolutionControl(int controlType, int length, byte firstValuator, int nvaluators, int[] resolutions) {
        this.controlType = controlType;
        this.length = length;
        this.firstValuator = firstValuator;
        this.nvaluators = nvaluators;
        this.resolutions = resolutions;
    }

    @INT16
    public final int controlType;  /* DEVICE_RESOLUTION */
    @INT16
    public final int length;

    /**
     * Stored as a Java byte, so it widens with its sign when passed to decimal or folded into
     * hashCode: a wire value of 200 shows as -56.
     */
    @CARD8
    public final byte firstValuator;
    @INT8
    public final int nvaluators;
    /**
     * Being static and constant, it takes no per-instance storage; the PAD16 annotation marks
     * padding on the wire between nvaluators and resolutions.
     */
    @SuppressWarnings("unused")
    @PAD16
    static private final int pad = 0;

    /**
     * Each element is a CARD32, and the count is read from nvaluators through that: with
     * nvaluators 3, three 32-bit values follow.
     */
    @OBJECT_ARRAY(value = "that.nvaluators", rawType = WireTypeEnum.CARD32)
    public final int[] resolutions;

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("device resolution control");
        t.decimal("control type", controlType);
        t.decimal("length", length);
        t.decimal("first valuators", firstValuator);
        t.decimal("number of valuators", nvaluators);
        t.array("resolutions", resolutions);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawDeviceResolutionControl rawDeviceResolutionControl = (RawDeviceResolutionControl) o;

        // Arrays.equals compares resolutions element by element, so instances built from distinct
        // arrays with equal contents are equal; two null arrays also match.
        return controlType == rawDeviceResolutionControl.controlType && firstValuator == rawDeviceResolutionControl.firstValuator &&
                length == rawDeviceResolutionControl.length && nvaluators == rawDeviceResolutionControl.nvaluators && Arrays.equals(resolutions, rawDeviceResolutionControl.resolutions);

    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares, with a multiplier of 31, so equal objects
        // get equal hashes.
        int result = controlType;
        result = 31 * result + length;
        result = 31 * result + firstValuator;
        result = 31 * result + nvaluators;
        result = 31 * result + Arrays.hashCode(resolutions);
        return result;
    }
}
