/*
 * Asks for a client's output to be flushed, carrying a client index and a sequence number through
 * RawEventWithSequence plus a lastFlush flag held as a raw XBoolean int. Unlike the historical
 * forms, its flag is lastFlush rather than throttle. Equality and hashing add the flag to the
 * base-class comparison, and debug output renders it through XBoolean.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Pseudo event asking for a client's output to be flushed; it carries the client index and sequence number.
 */
@EventProtocol(value = EventCode.FlushClientOutput,
                hasSendEvent = false)
public class PseudoRawFlushClientOutputEvent extends RawEventWithSequence
{
    /** {@link XBoolean} value: whether this is the last flush */
    @ENUM(XBoolean.class)
    public final int lastFlush;
  //---------------------------------------------------------------------------
    public PseudoRawFlushClientOutputEvent(final int clientIndex, final long sequenceNumber, final int lastFlush)
    {
        super(clientIndex, EventCode.FlushClientOutput, false, sequenceNumber);
        // Stored unchecked; equals, hashCode and the debug view all use the raw int.
        this.lastFlush = lastFlush;
    }
  //---------------------------------------------------------------------------
    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        // getClass means neither historical flush form is equal to this one, even with the same
        // index and flag.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final PseudoRawFlushClientOutputEvent that = (PseudoRawFlushClientOutputEvent)o;

        return lastFlush == that.lastFlush;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // e.g. a base hash of 5 and lastFlush = 1 give 31*5+1 = 156.
        result = 31 * result + lastFlush;
        return result;
    }
    @Override
    protected void debugEventData(final @NotNull ProtocolDebugBuilder t)
    {
        // The int is shown as its XBoolean constant rather than as a number.
        t.enumeration("last-flush", lastFlush, XBoolean.class);
    }
}
