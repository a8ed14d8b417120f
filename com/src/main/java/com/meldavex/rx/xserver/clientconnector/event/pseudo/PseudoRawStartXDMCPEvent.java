/*
 * Holds the setup values for XDMCP on the client connector: a type tagged with XDMCPType, a host
 * address string and a timeout. They are set once in the constructor. The debug writer renders the
 * type by its enumeration name, and equality and hash code cover all three fields plus the
 * inherited state.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Raw event to setup XDMCP on the client connector.
 */
@EventProtocol(value = EventCode.StartXDMCP, hasSequenceNumber = false, hasClientIndex = false, hasServerIndex = false, hasSendEvent = false)
public class PseudoRawStartXDMCPEvent extends RawEvent
{
    /**
     * Raw integer whose meaning comes from XDMCPType; it is not checked against that enumeration
     * here.
     */
    public @ENUM(XDMCPType.class) final int type;
    public @SERIALIZE final String address;
    public @CARD32 final int timeout;

    /**
     * Constructs a new event
     *
     * @param type the xdmcp type
     * @param host the host address
     * @param timeout the timeout
     */
    public PseudoRawStartXDMCPEvent(int type, String host, int timeout)
    {
        super(0, EventCode.StartXDMCP, false);
        // The constructor parameter is named host but is stored in address, the field that is
        // serialized and compared.
        this.address = host;
        this.type = type;
        this.timeout = timeout;
    }

    @Override protected void debugEventData(@NotNull ProtocolDebugBuilder t)
    {
        t.enumeration("type", type, XDMCPType.class);
        t.string("address", address);
        t.decimal("timeout", timeout);
    }

    @Override public boolean equals(@Nullable Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        PseudoRawStartXDMCPEvent event = (PseudoRawStartXDMCPEvent) o;

        if (timeout != event.timeout)
            return false;
        if (type != event.type)
            return false;
        // A null address equals only another null address.
        if (address != null ? !address.equals(event.address) : event.address != null)
            return false;

        return true;
    }

    @Override public int hashCode()
    {
        int result = super.hashCode();
        // Example: an inherited hash of 0, type 1, null address and timeout 30 give 1, then 31*1+0
        // = 31, then 31*31+30 = 991.
        result = 31 * result + type;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + timeout;
        return result;
    }
}
