/*
 * Intermediate form of the flush-client-output pseudo event: the same throttle flag as the 1.0
 * form, but built on RawEventWithSequence, so a sequence number travels with the client index,
 * matching hasSequenceNumber = true. The flag is a raw int rendered through XBoolean in debug
 * output and compared directly in equals and hashCode. Apart from the base class and its extra
 * constructor argument, it matches the 1.0 form.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * (historical) -- In version 1.1 the FlushClientOutput event carries a sequence number.
 */
@Historical
@EventProtocol(value = EventCode.FlushClientOutput,
                hasSequenceNumber = true,
                hasSendEvent = false)
public class PseudoRawFlushClientOutputEvent_1_1 extends RawEventWithSequence
{
    /** {@link XBoolean} value: true if input was throttled */
    @ENUM(XBoolean.class)
    public final int throttle;
  //---------------------------------------------------------------------------
    public PseudoRawFlushClientOutputEvent_1_1(final int clientIndex, final long sequenceNumber, final int throttle)
    {
        // The sequence number is handed to the base class; whether it affects equality rests on
        // the super.equals check below.
        super(clientIndex, EventCode.FlushClientOutput, false, sequenceNumber);
        // Stored without checking it against XBoolean.
        this.throttle = throttle;
    }
  //---------------------------------------------------------------------------
    @Override
    protected void debugEventData(final @NotNull ProtocolDebugBuilder t)
    {
        t.enumeration("Throttled ", throttle, XBoolean.class);
    }
  //---------------------------------------------------------------------------
    @Override
    public boolean equals(final @Nullable Object o)
    {
        if (this == o) return true;
        // getClass means the 1.0 or current flush form with the same values is never equal to this
        // one.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final PseudoRawFlushClientOutputEvent_1_1 that = (PseudoRawFlushClientOutputEvent_1_1)o;

        return throttle == that.throttle;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // e.g. a base hash of 6 and throttle = 0 give 31*6+0 = 186.
        result = 31 * result + throttle;
        return result;
    }
}
