/*
 * Reply to GetSelectionOwner: a single owner window followed by 20 pad bytes. It has no detail
 * value, so the base class's zero applies. Equality and hashing combine the base sequence check
 * with the owner.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.GET_SELECTION_OWNER)
public class RawGetSelectionOwnerReply extends RawReply {
    /**
     * Must be non-null for debug output, which calls into it; equals and hashCode accept null.
     */
    public final RawWINDOW owner;

    @PAD8(20)
    private static final int pad = 0;

    public RawGetSelectionOwnerReply(int clientIndex, long sequence, RawWINDOW owner) {
        super(clientIndex, sequence);
        this.owner = owner;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.GET_SELECTION_OWNER;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        owner.debugString(t, "owner");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGetSelectionOwnerReply that = (RawGetSelectionOwnerReply) o;

        // Defers to RawWINDOW's equals and treats two nulls as equal.
        return Objects.equals(owner, that.owner);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Contributes 0 for a null owner.
        result = 31 * result + Objects.hashCode(owner);
        return result;
    }
}
