/*
 * Holds the server's reply to an MIT_SHM GetImage request as immutable values: image depth, visual
 * ID and image size. The base class keeps the client index and sequence number. The class
 * annotation ties the reply to the MIT_SHM major opcode and the GetImage minor opcode, and the
 * field annotations give each value's wire type. Debug output is split in two: depth goes to the
 * detail hook, while visual and size go to the data hook.
 */
package com.meldavex.rx.xserver.clientconnector.reply.MIT_SHM;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
@ReplyProtocol(
        value = OpCode.MIT_SHM,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode",
        minorOpcode = "MIT_SHMGetImage"
)
public class RawMIT_SHMGetImageReply extends RawMIT_SHMReply {
    @DETAIL public final int depth;
    @CARD32 public final int visualID;
    @CARD32 public final int size;
    /**
     * Static and always zero, so it holds no per-instance data and is left out of equals and
     * hashCode; only its annotation carries meaning for code that reads the layout.
     */
    @PAD32(4) private static final int pad = 0;

    public RawMIT_SHMGetImageReply(
            final int clientIndex,
            final long sequenceNumber,
            final int depth,
            final int visualID,
            final int size
    ) {
        super(clientIndex, sequenceNumber);
        this.depth = depth;
        this.visualID =  visualID;
        this.size = size;
    }

    @Override
    public MITSharedMemoryOpCode getMinorOpCode() {
        return MITSharedMemoryOpCode.MIT_SHMGetImage;
    }

    @Override
    protected void debugReplyData(final @NotNull ProtocolDebugBuilder t) {
        // The visual ID is printed in hex and the size in decimal.
        t.hexInt("visual", this.visualID);
        t.decimal("image size", this.size);
    }

    @Override
    protected void debugReplyDetail(final @NotNull ProtocolDebugBuilder t) {
        t.decimal("depth", this.depth);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawMIT_SHMGetImageReply that = (RawMIT_SHMGetImageReply) o;

        // getClass() was compared above, so a subclass instance never equals this one, even when
        // every field matches.
        return depth == that.depth && size == that.size && visualID == that.visualID;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the fields in declaration order with multiplier 31, starting from the base-class
        // hash; int overflow wraps silently.
        result = 31 * result + depth;
        result = 31 * result + visualID;
        result = 31 * result + size;
        return result;
    }
}
