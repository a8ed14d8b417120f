/*
 * Holds the reply to XInput2GetFocus, which carries a single window value after the header state
 * kept by the superclass. The window must be non-null because equals, hashCode and the debug
 * output call methods on it directly. The static pad field marks padding only.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInput2GetFocus")
public class RawXInput2GetFocusReply extends RawXInputReply {
    @NotNull
    public final RawWINDOW window;

    @PAD32(5)
    private static final int pad1 = 0;

    public RawXInput2GetFocusReply(int clientIndex,
                                   long sequence,
                                   @NotNull RawWINDOW window) {
        super(clientIndex, sequence);
        this.window = window;
    }

    @Override
    @Nullable
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInput2GetFocus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInput2GetFocusReply that = (RawXInput2GetFocusReply) o;

        // The window comparison is left to RawWINDOW's own equals, so two replies match when both
        // their superclass state and their windows match.
        return window.equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + window.hashCode();
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // The debug output is only the window's own rendering, and no separate label is written
        // here.
        window.debugString(t);
    }
}
