/*
 * Reply to QueryKeymap. The body is just the keys-down bytes, with no detail value and no pad
 * annotation. Equality and hashing use the array contents alongside the base fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.QUERY_KEYMAP)
public class RawQueryKeymapReply extends RawReply {
    /**
     * Stored as passed, not copied; changing the caller's array later changes this reply's
     * equality and hash.
     */
    public final byte[] keysDown;

    public RawQueryKeymapReply(int clientIndex, long sequence, byte[] keysDown) {
        super(clientIndex, sequence);
        this.keysDown = keysDown;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.QUERY_KEYMAP;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.array("keys-down", keysDown);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawQueryKeymapReply that = (RawQueryKeymapReply) o;

        // Content comparison: two replies with byte-equal keymaps and the same sequence are equal.
        return Arrays.equals(keysDown, that.keysDown);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(keysDown);
        return result;
    }
}
