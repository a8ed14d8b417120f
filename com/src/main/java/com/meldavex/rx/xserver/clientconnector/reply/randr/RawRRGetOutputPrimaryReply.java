/*
 * Carries the RandR reply to RRGetOutputPrimary, whose only data is one output identifier. The
 * class adds the minor opcode, prints the output in debug output and compares replies by it.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.RANDR, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode", minorOpcode = "RRGetOutputPrimary")
public class RawRRGetOutputPrimaryReply extends RawRandRReply {
    /**
     * Null is accepted by equals and hashCode, which use Objects, but debugReplyData calls
     * output.debugString directly and would throw on null.
     */
    public final RawOUTPUT output;

    /**
     * The header's 8 bytes, 4 for the output and these 20 fill the 32-byte reply.
     */
    @PAD8(20)
    private static final int pad = 0;

    public RawRRGetOutputPrimaryReply(int clientIndex, long sequence, RawOUTPUT output) {
        super(clientIndex, sequence);
        this.output = output;
    }

    @Override
    public RandROpCode getMinorOpCode() {
        return RandROpCode.RRGetOutputPrimary;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        output.debugString(t, "output");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRRGetOutputPrimaryReply that = (RawRRGetOutputPrimaryReply) o;

        return Objects.equals(output, that.output);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Objects.hashCode gives 0 for a null output, so such a reply hashes to 31 times the base
        // hash.
        result = 31 * result + Objects.hashCode(output);
        return result;
    }
}
