/*
 * Records an extension reply as its opcodes, its length field in 4-byte units and the raw bytes
 * after its 8-byte header, without decoding them. The opcodes are exposed through the reply
 * accessors and are written to the debug output along with length and payload.
 */
package com.meldavex.rx.xscope.extensionsupport;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawAgnosticReply extends RawReply {
    public final OpCode opCode;
    public final Enum minorOpcode;
    public final int length;
    /**
     * For replies built by AgnosticReplyEnvelope.readBody, this holds length * 4 + 24 bytes.
     */
    public final byte[] payload;

    public RawAgnosticReply(int clientIndex, long sequence, OpCode opCode, Enum minorOpcode, int length, byte[] payload) {
        super(clientIndex, sequence);
        this.opCode = opCode;
        this.minorOpcode = minorOpcode;
        this.length = length;
        this.payload = payload;
    }

    @Override
    @Nullable
    public OpCode getMajorOpCode() {
        return opCode;
    }

    @Override
    @Nullable
    public Enum getMinorOpCode() {
        return minorOpcode;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.enumeration("major-opCode", opCode);
        t.enumeration("minor-opCode", minorOpcode);
        t.decimal("length", length);
        t.array("payload", payload);
    }
}
