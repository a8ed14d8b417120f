/*
 * Extends the XInput2 event header with the fields of a raw-style event: a detail value, a source
 * device ID, an event-flag set, a valuator mask, and two parallel arrays of fixed-point axis
 * values. The field annotations describe the wire layout. valuatorsLen sizes the mask, and the
 * number of bits set in the mask gives the length of both axis arrays. The constructor stores
 * every value as passed. equals and hashCode compare the arrays by content rather than by
 * reference.
 */
package com.meldavex.rx.xserver.clientconnector.event.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAMS;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public abstract class RawXInput2BaseRawEvent extends RawXInput2BaseEventHeader
{
    /**
     * Unsigned 32-bit value kept in a signed int, so values at or above 2^31 appear negative until
     * they are widened.
     */
    @CARD32
    public final int detail;

    @NotNull
    public final RawDEVICE_ID sourceID;

    /**
     * Unsigned 16-bit length, passed as the parameter that sizes the valuators mask when it is
     * read.
     */
    @CARD16
    public final int valuatorsLen;

    @NotNull
    public final RawSETofEVENT flags;
    /**
     * Static constant that marks 32-bit padding in the annotated layout; it holds no per-event
     * data and takes no part in equals or hashCode.
     */
    @PAD32
    private static final int pad = 0;

    @NotNull
    @PARAMS("that.valuatorsLen")
    public final RawSETofNUMBER_MASK valuators;

    /**
     * One entry per set bit of valuators; for example, a mask with bits 0 and 3 set gives two
     * entries here and two in axisValuesRaw.
     */
    @NotNull
    @OBJECT_ARRAY("that.valuators.bitCount()")
    public final RawFP3232[] axisValues;

    /**
     * [that.valuators.bitCount()]
     */
    @NotNull
    @OBJECT_ARRAY("that.valuators.bitCount()")
    public final RawFP3232[] axisValuesRaw;

    /**
     * Array lengths are not checked; the caller must pass arrays whose lengths equal
     * valuators.bitCount() to match the annotated layout.
     */
    protected RawXInput2BaseRawEvent(
        int clientIndex,
        boolean sendEvent, long sequenceNumber,
        byte extension, int length, int evType,
        @NotNull RawDEVICE_ID deviceID, @NotNull RawTIMESTAMP time,
        int detail, @NotNull RawDEVICE_ID sourceID, int valuatorsLen,
        @NotNull RawSETofEVENT flags, @NotNull RawSETofNUMBER_MASK valuators,
        @NotNull RawFP3232[] axisValues, @NotNull RawFP3232[] axisValuesRaw
    )
    {
        super(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time);
        this.detail = detail;
        this.sourceID = sourceID;
        this.valuatorsLen = valuatorsLen;
        this.flags = flags;
        this.valuators = valuators;
        this.axisValues = axisValues;
        this.axisValuesRaw = axisValuesRaw;
    }

    @SuppressWarnings({"SimplifiableIfStatement", "ObjectEquality"})
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        if (!super.equals(o))
        {
            return false;
        }

        RawXInput2BaseRawEvent that = (RawXInput2BaseRawEvent)o;

        // Arrays.equals compares element by element, so two events with distinct but equal-content
        // axis arrays are equal.
        return detail == that.detail &&
            valuatorsLen == that.valuatorsLen &&
            flags.equals(that.flags) &&
            sourceID.equals(that.sourceID) &&
            valuators.equals(that.valuators) &&
            Arrays.equals(axisValues, that.axisValues) &&
            Arrays.equals(axisValuesRaw, that.axisValuesRaw);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + detail;
        result = 31 * result + sourceID.hashCode();
        result = 31 * result + flags.hashCode();
        result = 31 * result + valuatorsLen;
        result = 31 * result + valuators.hashCode();
        result = 31 * result + Arrays.hashCode(axisValues);
        result = 31 * result + Arrays.hashCode(axisValuesRaw);
        return result;
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t)
    {
        super.debugEventData(t);
        // Masking with 0xFFFFFFFFL widens detail as unsigned; for example, a stored -1 prints as
        // 4294967295.
        t.decimal("detail", 0xFFFFFFFFL & detail);
        sourceID.debugString(t, "source-id");
        flags.debugString(t, "flags");
        t.decimal("valuators-len", valuatorsLen);
        valuators.debugString(t, "valuators");

        // Printed after the mask, so each axis entry can be read against the set bits of valuators
        // in ascending order.
        t.array("axis-values", axisValues);
        t.array("axis-values-raw", axisValuesRaw);
    }
}
