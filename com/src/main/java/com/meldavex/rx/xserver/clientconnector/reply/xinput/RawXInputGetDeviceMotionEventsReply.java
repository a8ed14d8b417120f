/*
 * Holds the XInput reply that returns a device's motion history: how many device-time coordinates
 * there are, how many valuators each has, the reporting mode, and all values as one flat CARD32
 * array. The array's wire length is derived from the two counts, so the constructor's arguments
 * must agree with each other. Debug output prints the counts, names the mode through
 * ValuatorReportingMode and dumps the array. equals and hashCode cover all four fields, with the
 * array compared by contents.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.dix.device.deviceclass.ValuatorReportingMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("AutoBoxing")
@ReplyProtocol(
        value = OpCode.XINPUT,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode",
        minorOpcode = "XInputGetDeviceMotionEvents"
)
public class RawXInputGetDeviceMotionEventsReply extends RawXInputReply {

    @INT32
    public final int numDeviceTimeCoords; // the number of device-time coordinates in the reply
    @INT8
    public final int numValuators; // the number of values in each device-time coordinate
    /**
     * Stored as the raw byte; ValuatorReportingMode gives it a name only in debug output.
     */
    @CARD8
    public final int mode; // possible values are Absolute and Relative
    /**
     * 18 pad bytes follow mode and come before the coordinate data.
     */
    @PAD8(18) private static final int pad = 0;
	/**
	 * The count is computed from the two scalar fields, not from coords.length. With 2 valuators
	 * and 3 coordinates it is (2 + 1) * 3 = 9. The fields must be set consistently with
	 * what coords holds.
	 */
	@OBJECT_ARRAY(
		value = "(that.numValuators + 1) * that.numDeviceTimeCoords",
		rawType = WireTypeEnum.CARD32
	)
    public final int[] coords;

    public RawXInputGetDeviceMotionEventsReply(int clientIndex, long sequence, int numDeviceTimeCoords, int numValuators, int mode, int[] coords) {
        super(clientIndex, sequence);

        this.numDeviceTimeCoords = numDeviceTimeCoords;
        this.numValuators = numValuators;
        this.mode = mode;
        // The array is stored by reference, with no copy and no check against the counts above.
        this.coords = coords;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInputGetDeviceMotionEvents;
    }

    @Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("numDeviceTimeCoords", numDeviceTimeCoords);
	    t.decimal("numValuators", numValuators);
	    // The mode number is looked up in ValuatorReportingMode so the log shows a name; the other
	    // fields are printed as plain numbers.
	    t.enumeration("mode", mode, ValuatorReportingMode.class);

        t.array("coords", coords);
    }

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawXInputGetDeviceMotionEventsReply that = (RawXInputGetDeviceMotionEventsReply) o;

		// The scalars are compared before the array, so a count or mode mismatch is rejected
		// without scanning the coordinates.
		return mode == that.mode && numDeviceTimeCoords == that.numDeviceTimeCoords && numValuators == that.numValuators && Arrays.equals(coords, that.coords);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + numDeviceTimeCoords;
		result = 31 * result + numValuators;
		result = 31 * result + mode;
		// A null coords array hashes as 0, which matches Arrays.equals treating two nulls as
		// equal.
		result = 31 * result + (coords != null ? Arrays.hashCode(coords) : 0);
		return result;
	}
}
