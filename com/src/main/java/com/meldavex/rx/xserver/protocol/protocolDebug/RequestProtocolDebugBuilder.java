/*
 * Starts a request debug entry labelled with the client index and a REQUEST marker. The entry is
 * described either by the opcode's name and number or by text the caller supplies.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug;

import com.meldavex.rx.xserver.clientconnector.request.CommonRequest;

import org.jetbrains.annotations.NotNull;

public class RequestProtocolDebugBuilder extends ProtocolDebugBuilder
{
    public RequestProtocolDebugBuilder(@NotNull final ProtocolDebugContext context, @NotNull final CommonRequest request)
    {
        this(context, request, request.getOpcode().nameAndNumber());
        // Added after the delegated constructor has written the description, so the sequence
        // number follows it; the three-argument form records none.
        decimal("sequence number", request.getSequenceNumber());
    }


    public RequestProtocolDebugBuilder(@NotNull final ProtocolDebugContext context, @NotNull final CommonRequest request, final String description)
    {
        super(context);

        description("client " + request.getClientIndex() + "....REQUEST ", description);
    }
}
