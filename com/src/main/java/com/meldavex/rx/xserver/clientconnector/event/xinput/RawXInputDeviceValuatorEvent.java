/*
 * Holds one decoded device valuator event from the input extension: a mask, the number of
 * valuators, the index of the first one, and an array of valuator values. The constructor stores
 * these as given, with the array kept by reference. debugEventData prints the mask in hex and the
 * other fields in decimal. equals and hashCode cover the same four fields after the superclass's
 * own checks.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.XI_DeviceValuator)
public class RawXInputDeviceValuatorEvent extends RawEventWithSequence {
    /**
     * Annotated as CARD16 but held in an int, so every unsigned 16-bit value, up to 65535, fits
     * without turning negative.
     */
    @CARD16 public final int mask;
    @INT8 public final int nvaluators;
    @INT8 public final int firstValuator;
    /**
     * Declared for six INT32 values. The array is stored as passed, neither copied nor
     * length-checked, and nvaluators is never compared against its length.
     */
    @OBJECT_ARRAY(value="6", rawType=WireTypeEnum.INT32) public final int[] valuators;

    public RawXInputDeviceValuatorEvent(int clientIndex, boolean sendEvent, long sequenceNumber,
        int mask,
        int nvaluators,
        int firstValuator,
        int[] valuators
    ) {
        super(clientIndex, EventCode.XI_DeviceValuator, sendEvent, sequenceNumber);
        this.mask = mask;
        this.nvaluators = nvaluators;
        this.firstValuator = firstValuator;
        this.valuators = valuators;
    }

    @Override
    public void debugEventData(@NotNull ProtocolDebugBuilder t) {
        t.hexInt("mask", mask);
        t.decimal("number of valuators", nvaluators);
        t.decimal("first valuators", firstValuator);
        t.array("valuators", valuators);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputDeviceValuatorEvent event = (RawXInputDeviceValuatorEvent) o;

        if (firstValuator != event.firstValuator) return false;
        if (mask != event.mask) return false;
        if (nvaluators != event.nvaluators) return false;
        // Compares the arrays by content. Two null arrays count as equal.
        return Arrays.equals(valuators, event.valuators);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mask;
        result = 31 * result + nvaluators;
        result = 31 * result + firstValuator;
        // Arrays.hashCode returns 0 for null, so a null valuators array hashes without error and
        // stays consistent with equals.
        result = 31 * result + Arrays.hashCode(valuators);
        return result;
    }
}
