/*
 * Carries the index assigned to a client as a pseudo event whose protocol annotation declares no
 * sequence number, client index, server index or send-event flag. The base class is given 0 as its
 * client index, so the assigned index lives only in newClientIndex. Debug output, equality and
 * hashing each start from the base class and add that one field.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This event indicates the index that was assigned to this client.
 */
@EventProtocol(value = EventCode.ClientIndex,
                hasSequenceNumber = false,
                hasClientIndex = false,
                hasServerIndex = false,
                hasSendEvent = false)
public class PseudoRawClientIndexEvent extends RawEvent
{
    /** Assigned client index. */
    @CARD16 @BLOCKSIZE(6)
    public final int newClientIndex;
  //---------------------------------------------------------------------------
    public PseudoRawClientIndexEvent(int newClientIndex)
    {
        // The base client index is fixed at 0 because the annotation marks this event as having no
        // client index; the real value goes in newClientIndex.
        super(0, EventCode.ClientIndex, false);
        this.newClientIndex = newClientIndex;
    }
  //---------------------------------------------------------------------------
    @Override
    protected void debugEventData(final @NotNull ProtocolDebugBuilder t)
    {
        t.decimal("new client index", newClientIndex);
    }

  //---------------------------------------------------------------------------
    @Override
    public boolean equals(final @Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class fields must also match, which keeps equals consistent with hashCode, since
        // that also starts from the base hash.
        if (!super.equals(o)) return false;

        final PseudoRawClientIndexEvent that = (PseudoRawClientIndexEvent)o;

        return newClientIndex == that.newClientIndex;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Standard 31-multiplier mix, e.g. a base hash of 7 and index 3 give 31*7+3 = 220.
        result = 31 * result + newClientIndex;
        return result;
    }
}
