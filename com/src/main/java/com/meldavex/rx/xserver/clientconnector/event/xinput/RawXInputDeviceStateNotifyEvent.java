/*
 * Holds one decoded device state notify event from the input extension. It has a device id and
 * timestamp, counts of keys, buttons and valuators, a mode value, and three short arrays of key,
 * button and valuator state. The constructor stores everything as given, with the arrays kept by
 * reference. debugEventData prints the scalar fields and then the three arrays. equals compares
 * the arrays by content, and hashCode does the same with null guards, so both methods treat the
 * arrays alike.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.XI_DeviceStateNotify)
public class RawXInputDeviceStateNotifyEvent extends RawEventWithSequence {
    @DETAIL public final byte id;
    @NotNull public final RawTIMESTAMP time;
    /**
     * The three counts are stored apart from the arrays. Nothing here checks a count against the
     * length of any array.
     */
    @CARD8 public final int numKeys;
    @CARD8 public final int numButtons;
    @CARD8 public final int numValuators;
    @CARD8 public final int mode;
    /**
     * Declared for four CARD8 elements but held as the array the caller passed. The constructor
     * neither copies it nor checks its length, so later writes by the caller show up in this
     * event.
     */
    @OBJECT_ARRAY(value="4", rawType=WireTypeEnum.CARD8) public final byte[] firstkeys;
    @OBJECT_ARRAY(value="4", rawType=WireTypeEnum.CARD8) public final byte[] firstbuttons;
    /**
     * Declared for three CARD32 elements and held in an int array, under the same rule as the byte
     * arrays: stored by reference, length unchecked.
     */
    @OBJECT_ARRAY(value="3", rawType=WireTypeEnum.CARD32) public final int[] firstvaluators;

    public RawXInputDeviceStateNotifyEvent(
        int clientIndex,
        boolean sendEvent,
        long sequenceNumber,
        byte id,
        @NotNull RawTIMESTAMP time,
        int numKeys,
        int numButtons,
        int numValuators,
        int mode,
        byte[] firstkeys,
        byte[] firstbuttons,
        int[] firstvaluators
    ) {
        super(clientIndex, EventCode.XI_DeviceStateNotify, sendEvent, sequenceNumber);
        this.id = id;
        this.time = time;
        this.numKeys = numKeys;
        this.numButtons = numButtons;
        this.numValuators = numValuators;
        this.mode = mode;
        this.firstkeys = firstkeys;
        this.firstbuttons = firstbuttons;
        this.firstvaluators = firstvaluators;
    }

    @Override
    public void debugEventData(@NotNull ProtocolDebugBuilder t) {
        time.debugString(t);
        t.decimal("num_keys", numKeys);
        t.decimal("num_buttons", numButtons);
        t.decimal("num_valuators", numValuators);
        // mode is printed in hex, while the three counts above are printed in decimal.
        t.hexInt("mode", mode);
        t.array("firstkeys", firstkeys);
        t.array("firstbuttons", firstbuttons);
        t.array("firstvaluators", firstvaluators);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputDeviceStateNotifyEvent that = (RawXInputDeviceStateNotifyEvent) o;

        if (id != that.id) return false;
        if (mode != that.mode) return false;
        if (numButtons != that.numButtons) return false;
        if (numKeys != that.numKeys) return false;
        if (numValuators != that.numValuators) return false;
        if (!time.equals(that.time)) return false;
        // Arrays.equals compares contents element by element. Two null arrays count as equal; a
        // null array and a non-null one do not.
        if (!Arrays.equals(firstbuttons, that.firstbuttons)) return false;
        if (!Arrays.equals(firstkeys, that.firstkeys)) return false;
        return Arrays.equals(firstvaluators, that.firstvaluators);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) id;
        result = 31 * result + time.hashCode();
        result = 31 * result + numKeys;
        result = 31 * result + numButtons;
        result = 31 * result + numValuators;
        result = 31 * result + mode;
        // A null array contributes 0. This matches equals, where two null arrays are equal, so
        // such events still hash alike.
        result = 31 * result + (firstkeys != null ? Arrays.hashCode(firstkeys) : 0);
        result = 31 * result + (firstbuttons != null ? Arrays.hashCode(firstbuttons) : 0);
        result = 31 * result + (firstvaluators != null ? Arrays.hashCode(firstvaluators) : 0);
        return result;
    }
}
