/*
 * Reply to GetInputFocus. The revert-to value rides in the detail byte and the focus window
 * follows in the body, padded by 20 bytes. Equality and hashing extend the base class's versions
 * with both fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.GET_INPUT_FOCUS)
public class RawGetInputFocusReply extends RawReply {
    @DETAIL
    public final int revertTo;

    public final RawWINDOW focusWindow;

    @PAD8(20)
    private static final int pad = 0;

    public RawGetInputFocusReply(int clientIndex, long sequence, int revertTo, RawWINDOW focusWindow) {
        super(clientIndex, sequence);
        this.revertTo = revertTo;
        this.focusWindow = focusWindow;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.GET_INPUT_FOCUS;
    }

    @Override
    public byte getDetail() {
        // The cast keeps only the low 8 bits of revertTo, so e.g. 257 would become 1.
        return (byte) revertTo;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("revert-to", revertTo);
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Requires a non-null focusWindow, which prints itself under the given label.
        focusWindow.debugString(t, "focus-window");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGetInputFocusReply that = (RawGetInputFocusReply) o;

        // Objects.equals lets two replies with null windows compare equal instead of throwing.
        return revertTo == that.revertTo
                && Objects.equals(focusWindow, that.focusWindow);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + revertTo;
        // Objects.hashCode gives 0 for a null window.
        result = 31 * result + Objects.hashCode(focusWindow);
        return result;
    }
}
