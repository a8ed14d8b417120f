/*
 * Starts a reply debug entry labelled with the client index and a REPLY marker.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug;

import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReplyProtocolDebugBuilder extends ProtocolDebugBuilder
{
    /**
     * The leading space separates the client index from the marker, giving labels such as client 3
     * ....REPLY.
     */
    @NotNull private static final String REPLY = " ....REPLY ";

    public ReplyProtocolDebugBuilder(
        @NotNull final ProtocolDebugContext context,
        final int clientIndex,
        @Nullable final OpCode opCode)
    {
        // A null opcode is shown as (Not Specified) instead of a name and number.
        this(context,
             clientIndex,
             (opCode != null) ? opCode.nameAndNumber() : "(Not Specified)");
    }


    public ReplyProtocolDebugBuilder(
        @NotNull final ProtocolDebugContext context,
        final int clientIndex,
        final String description)
    {
        super(context);

        description("client " + clientIndex + REPLY, description);
    }
}
