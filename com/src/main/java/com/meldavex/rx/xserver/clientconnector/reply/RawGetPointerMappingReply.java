/*
 * Holds the X11 GetPointerMapping reply. The number of physical buttons goes in the reply's detail
 * byte, and the logical button map follows as bytes. equals and hashCode compare the map by
 * content, getDetail supplies the count, and the two debug hooks print the count and the map
 * separately.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
@ReplyProtocol(OpCode.GET_POINTER_MAPPING)
public class RawGetPointerMappingReply extends RawReply {
    @DETAIL
    public final int numButtonsOnDevice;

    @PAD8(24)
    private static final int pad = 0;

    /**
     * The annotation names numButtonsOnDevice as this array's length, so the two must agree. The
     * constructor stores the caller's array without copying it, so later changes the caller makes
     * to that array show through this reply.
     */
    @BYTE_ARRAY("that.numButtonsOnDevice")
    public final byte[] logicalMap;

    public RawGetPointerMappingReply(int clientIndex, long sequenceNumber, int numButtonsOnDevice, byte[] logicalMap) {
        super(clientIndex, sequenceNumber);
        this.numButtonsOnDevice = numButtonsOnDevice;
        this.logicalMap = logicalMap;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.GET_POINTER_MAPPING;
    }

    @Override
    public boolean equals(final @Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj)) return false;

        final RawGetPointerMappingReply that = (RawGetPointerMappingReply) obj;

        // Arrays.equals compares element by element, so two replies holding equal maps in separate
        // arrays are equal. Two null maps also count as equal, and Arrays.hashCode returns 0 for
        // null to match.
        return numButtonsOnDevice == that.numButtonsOnDevice && Arrays.equals(logicalMap, that.logicalMap);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + numButtonsOnDevice;
        result = 31 * result + Arrays.hashCode(logicalMap);
        return result;
    }

    @Override
    public byte getDetail() {
        // The cast keeps only the low 8 bits: a count of 5 passes through unchanged, while 300
        // would come out as 44.
        return (byte)numButtonsOnDevice;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder builder) {
        builder.array("map", logicalMap);
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder builder) {
        builder.decimal("length of map", numButtonsOnDevice);
    }
}
