/*
 * Oldest form of the flush-client-output pseudo event: it extends RawEvent, so it carries a client
 * index but no sequence number, and its flag records throttling rather than a last flush. The flag
 * is a raw int rendered through XBoolean in debug output and compared directly in equals and
 * hashCode. Compared with the 1.1 form, only the base class differs, which decides whether a
 * sequence number is present.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * (historical) -- Version 1.0 had no sequence number on the FlushClientOutput event.
 */
@Historical
@EventProtocol(value = EventCode.FlushClientOutput,
                hasSequenceNumber = false,
                hasSendEvent = false)
public class PseudoRawFlushClientOutputEvent_1_0 extends RawEvent
{
    /** {@link XBoolean} value: true if input was throttled */
    @ENUM(XBoolean.class)
    public final int throttle;
  //---------------------------------------------------------------------------
    public PseudoRawFlushClientOutputEvent_1_0(final int clientIndex, final int throttle)
    {
        // Only the client index reaches the base class; without a sequence number the flush cannot
        // be matched to a particular request.
        super(clientIndex, EventCode.FlushClientOutput, false);
        // Not checked against XBoolean; any int is kept.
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
        // getClass means the 1.1 or current flush form is never equal to this one, even with
        // matching values.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final PseudoRawFlushClientOutputEvent_1_0 that = (PseudoRawFlushClientOutputEvent_1_0)o;

        // After the base-class check, only the throttle flag is left to compare.
        return throttle == that.throttle;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // e.g. a base hash of 8 and throttle = 1 give 31*8+1 = 249.
        result = 31 * result + throttle;
        return result;
    }
}
