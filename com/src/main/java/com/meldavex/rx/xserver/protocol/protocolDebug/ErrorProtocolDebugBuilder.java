/*
 * Builds the debug entry for a protocol error. The error's major opcode is looked up as an OpCode
 * and shown by name and number. When the lookup gives null, the entry shows an unknown major
 * opcode with its raw value instead. The entry is labelled with the client index and an ERROR
 * marker.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug;

import com.meldavex.rx.xserver.clientconnector.error.IRawError;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class ErrorProtocolDebugBuilder extends ProtocolDebugBuilder
{
    public ErrorProtocolDebugBuilder(final ProtocolDebugContext context, @NotNull IRawError rawError)
    {
        super(context);
        final OpCode opCode = Enumerations.verifyEnum(OpCode.class, rawError.getMajorOpCode());

        final String description;
        if (opCode != null)
        {
            description = opCode.nameAndNumber();
        }
        else
        {
            description = "Unknown Major OpCode (" + rawError.getMajorOpCode() + ')';
        }

        description("client " + rawError.getClientIndex() + "....ERROR ", description);
    }
}
