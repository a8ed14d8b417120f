/*
 * Reply to GetModifierMapping. Keycodes-per-modifier goes in the detail byte, then 24 pad bytes,
 * then the modifier keycode table as raw bytes. Equality and hashing add both fields to the base
 * class's sequence-based checks.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.GET_MODIFIER_MAPPING)
public class RawGetModifierMappingReply extends RawReply {
    @DETAIL
    public final int keycodesPerModifier;

    @PAD8(24)
    private static final int pad = 0;

    /**
     * Kept by reference; nothing here checks its length against keycodesPerModifier.
     */
    public final byte[] modKeyMapArray;

    public RawGetModifierMappingReply(int clientIndex, long sequence, int keycodesPerModifier, byte[] modKeyMapArray) {
        super(clientIndex, sequence);
        this.keycodesPerModifier = keycodesPerModifier;
        this.modKeyMapArray = modKeyMapArray;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.GET_MODIFIER_MAPPING;
    }

    @Override
    public byte getDetail() {
        // The cast keeps the low 8 bits, e.g. a count of 2 gives 2, while 300 would give 44.
        return (byte) keycodesPerModifier;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("keycodes-per-modifier", keycodesPerModifier);
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Printed after the detail, because the base class calls debugReplyDetail before
        // debugReplyData.
        t.array("mod-key-map-array", modKeyMapArray);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGetModifierMappingReply that = (RawGetModifierMappingReply) o;

        // Arrays.equals treats two null arrays as equal and null against non-null as unequal.
        return keycodesPerModifier == that.keycodesPerModifier
                && Arrays.equals(modKeyMapArray, that.modKeyMapArray);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + keycodesPerModifier;
        result = 31 * result + Arrays.hashCode(modKeyMapArray);
        return result;
    }
}
