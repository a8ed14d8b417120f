/*
 * Passes the chosen XDM host, or a cancellation. The layout has no client index, sequence number
 * or send-event flag, so the constructor fixes client index 0 and send-event false. The
 * no-argument constructor is the cancellation form and delegates with null. Debug output shows the
 * host's toString, or "(cancelled)" when there is no host.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.xdmcp.XDMHost;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries the XDM host the user picked. A null host means the selection was cancelled. The host
 * travels serialized.
 */
@EventProtocol(value = EventCode.SelectXDMHost, hasSequenceNumber = false, hasClientIndex = false, hasSendEvent = false)
public class PseudoRawSelectXDMHostEvent extends RawEvent
{
    @Nullable
    public final XDMHost host;

    /**
     * The selection was cancelled.
     */
    public PseudoRawSelectXDMHostEvent()
    {
        this(null);
    }

    public PseudoRawSelectXDMHostEvent(@Nullable XDMHost host)
    {
        super(0, EventCode.SelectXDMHost, false);
        this.host = host;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t)
    {
        t.description("host", host != null ? host.toString() : "(cancelled)");
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PseudoRawSelectXDMHostEvent that = (PseudoRawSelectXDMHostEvent) o;

        // Objects.equals makes two cancellations equal, and Objects.hashCode gives them 0, so they
        // also hash alike.
        return Objects.equals(host, that.host);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(host);
        return result;
    }
}
