/*
 * Carries the RandR reply to RRGetCrtcGammaSize, whose only data is the gamma table size as an
 * unsigned 16-bit count. The class sets only the minor opcode; the major opcode is named in the
 * ReplyProtocol annotation, and no detail byte is overridden here.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.RANDR, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode", minorOpcode = "RRGetCrtcGammaSize")
public class RawRRGetCrtcGammaSizeReply extends RawRandRReply {
    /**
     * CARD16 covers 0 to 65535; an int holds that whole unsigned range, which a Java short could
     * not.
     */
    @CARD16
    public final int size;

    /**
     * The header's 8 bytes, 2 for size and these 22 fill the 32-byte reply.
     */
    @PAD8(22)
    private static final int pad = 0;

    public RawRRGetCrtcGammaSizeReply(int clientIndex, long sequence, int size) {
        super(clientIndex, sequence);
        this.size = size;
    }

    @Override
    public RandROpCode getMinorOpCode() {
        return RandROpCode.RRGetCrtcGammaSize;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("size", size);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRRGetCrtcGammaSizeReply that = (RawRRGetCrtcGammaSizeReply) o;

        return size == that.size;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds size into the base class hash with the usual factor of 31, so replies that equals
        // treats as the same also hash the same.
        result = 31 * result + size;
        return result;
    }
}
