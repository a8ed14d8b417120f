/*
 * Older form of the close-client pseudo event: the same destroyed flag and
 * IPseudoRawCloseClientEvent accessor, but built on RawEvent, so no sequence number is carried,
 * matching hasSequenceNumber = false. Code that reads close events through the interface can
 * handle this form and the current one alike. Equality and hashing add the flag to whatever the
 * base class compares.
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
 * (historical) -- In version 1_0, there is no sequence number associated with the close event.
 */
@Historical
@EventProtocol(value = EventCode.CloseClient,
                hasSequenceNumber = false,
                hasSendEvent = false)
public class PseudoRawCloseClientEvent_1_0 extends RawEvent implements IPseudoRawCloseClientEvent
{
    /** {@link XBoolean} value: whether the client was destroyed */
    @ENUM(XBoolean.class)
    public final int destroyed;
  //---------------------------------------------------------------------------
    public PseudoRawCloseClientEvent_1_0(final int clientIndex, final int destroyed)
    {
        // Only the client index and event code reach the base class; with no sequence number,
        // nothing ties this close to a particular request.
        super(clientIndex, EventCode.CloseClient, false);
        this.destroyed = destroyed;
    }

    @Override
    protected void debugEventData(final @NotNull ProtocolDebugBuilder t)
    {
        // The label differs from the current form's "destroyed", so debug output of the two forms
        // does not match word for word.
        t.enumeration("Client gone ", destroyed, XBoolean.class);
    }
  //---------------------------------------------------------------------------
    @Override
    public int destroyed() { return destroyed; }
  //---------------------------------------------------------------------------
    @Override
    public boolean equals(final @Nullable Object o)
    {
        if (this == o) return true;
        // getClass makes a PseudoRawCloseClientEvent with the same client and flag unequal to this
        // one, because the classes differ.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final PseudoRawCloseClientEvent_1_0 that = (PseudoRawCloseClientEvent_1_0)o;

        return destroyed == that.destroyed;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // e.g. a base hash of 4 and destroyed = 0 give 31*4+0 = 124.
        result = 31 * result + destroyed;
        return result;
    }
}
