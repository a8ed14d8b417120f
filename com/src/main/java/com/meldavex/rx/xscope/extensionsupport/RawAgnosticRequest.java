/*
 * Records an extension request as its length in 4-byte units plus the bytes after its header. It
 * passes the major and minor opcodes to the superclass and prints length and payload in the debug
 * output.
 */
package com.meldavex.rx.xscope.extensionsupport;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawAgnosticRequest extends RawExtensionRequest<AgnosticRequestsOpCode> {

    public final int length;
    public final byte[] payload;

    public RawAgnosticRequest(int clientIndex, long sequenceNumber, OpCode opcode, int minorOpcode, int length, byte[] payload) {
        // minorOpcode must be a valid ordinal of AgnosticRequestsOpCode, or the array lookup
        // throws ArrayIndexOutOfBoundsException.
        super(clientIndex, opcode, AgnosticRequestsOpCode.values()[minorOpcode], sequenceNumber);

        this.length = length;
        this.payload = payload;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("length", length);
        protocolDebugBuilder.array("payload", payload);
    }
}
