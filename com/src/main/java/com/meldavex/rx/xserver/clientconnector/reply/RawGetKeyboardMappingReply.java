/*
 * Reply to GetKeyboardMapping. The number of keysyms per keycode goes in the detail byte, then 24
 * pad bytes, then the flat keysym list as ints. The debug output labels the detail as
 * key-syms-per-key-code.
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

@ReplyProtocol(OpCode.GET_KEYBOARD_MAPPING)
public class RawGetKeyboardMappingReply extends RawReply {
    @DETAIL
    public final int mapWidth;

    @PAD8(24)
    private static final int pad = 0;

    /**
     * Stored as passed; nothing here checks that its length is a multiple of mapWidth.
     */
    public final int[] keycodes;

    public RawGetKeyboardMappingReply(int clientIndex, long sequence, int mapWidth, int[] keycodes) {
        super(clientIndex, sequence);
        this.mapWidth = mapWidth;
        this.keycodes = keycodes;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.GET_KEYBOARD_MAPPING;
    }

    @Override
    public byte getDetail() {
        // getDetail returns only the low 8 bits, e.g. a width of 7 gives 7.
        return (byte) mapWidth;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("key-syms-per-key-code", mapWidth);
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.array("keycodes", keycodes);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGetKeyboardMappingReply that = (RawGetKeyboardMappingReply) o;

        // Arrays.equals compares element by element, so the same keysyms in a different order make
        // the replies unequal.
        return mapWidth == that.mapWidth
                && Arrays.equals(keycodes, that.keycodes);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mapWidth;
        // Content hash, consistent with the content comparison in equals.
        result = 31 * result + Arrays.hashCode(keycodes);
        return result;
    }
}
