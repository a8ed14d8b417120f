/*
 * Reports that a client connection closed, tagged with a client index and a sequence number held
 * by RawEventWithSequence, plus a destroyed flag kept as a raw int that debug output renders
 * through XBoolean. The destroyed() accessor exposes the flag through IPseudoRawCloseClientEvent,
 * which the historical form without a sequence number also implements, so callers can read the
 * flag from either form. Equality and hashing extend the base class with that single field.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This event is synthesized when a client connection closes.
 */
@EventProtocol(value = EventCode.CloseClient,
                hasSequenceNumber = true,
                hasSendEvent = false)
public class PseudoRawCloseClientEvent extends RawEventWithSequence implements IPseudoRawCloseClientEvent
{
    /** {@link XBoolean} value: whether the client was destroyed */
    @ENUM(XBoolean.class)
    public final int destroyed;
  //---------------------------------------------------------------------------
    public PseudoRawCloseClientEvent(final int clientIndex, final long sequenceNumber, final int destroyed)
    {
        super(clientIndex, EventCode.CloseClient, false, sequenceNumber);
        // The constructor does not check the value against XBoolean, so whatever int is passed is
        // stored, compared and shown as given.
        this.destroyed = destroyed;
    }

    @Override
    protected void debugEventData(final @NotNull ProtocolDebugBuilder t)
    {
        t.enumeration("destroyed", destroyed, XBoolean.class);
    }

  //---------------------------------------------------------------------------
    @Override
    public int destroyed() { return destroyed; }
  //---------------------------------------------------------------------------
    @Override
    public boolean equals(final @Nullable Object o)
    {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance, or the _1_0
        // form with the same values, is never equal to this event.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final PseudoRawCloseClientEvent that = (PseudoRawCloseClientEvent)o;

        return destroyed == that.destroyed;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // e.g. a base hash of 10 and destroyed = 1 give 31*10+1 = 311.
        result = 31 * result + destroyed;
        return result;
    }
}
