/*
 * Holds a RandR GetCrtcTransform reply as a 16-bit size field plus the rest of the body as
 * unparsed bytes. Equality and hashing cover the base reply fields, size and the byte contents.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.RANDR, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode", minorOpcode = "RRGetCrtcTransform")
public class RawRRGetCrtcTransformReply extends RawRandRReply {
    @CARD16
    public final int size;

    /**
     * The rest of the body as the server sent it: the pending and current transforms, the
     * has-transforms flag and the filter names and parameters that the reply length adds.
     */
    @BYTE_ARRAY("22 + 4 * that.length")
    @NotNull
    public final byte[] data;

    public RawRRGetCrtcTransformReply(int clientIndex, long sequence, int size, @NotNull byte[] data) {
        super(clientIndex, sequence);
        this.size = size;
        // The array is stored by reference, so later changes to it by the caller also change the
        // results of equals and hashCode.
        this.data = data;
    }

    @Override
    public RandROpCode getMinorOpCode() {
        return RandROpCode.RRGetCrtcTransform;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Only size is traced; the data bytes are left out of the debug output.
        t.decimal("size", size);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRRGetCrtcTransformReply that = (RawRRGetCrtcTransformReply) o;

        // Arrays.equals compares element by element, so two replies holding separate but identical
        // arrays are equal.
        return size == that.size && Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + size;
        // Arrays.hashCode hashes the contents rather than the array identity, which keeps hashCode
        // consistent with equals above.
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }
}
