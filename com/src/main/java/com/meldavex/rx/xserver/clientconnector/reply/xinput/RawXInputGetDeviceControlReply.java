/*
 * Holds the XInput GetDeviceControl reply: a status byte and the device resolution state that
 * follows it. The annotations describe status and padding, while the state object is rendered by
 * its own debugString. Equality and hash cover both, plus the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDeviceResolutionState;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInputGetDeviceControl")
public class RawXInputGetDeviceControlReply extends RawXInputReply {
    /**
     * status is an unsigned CARD8 held in an int, with a range of 0 to 255.
     */
    @CARD8
    public final int status;

    /**
     * 1 status byte plus PAD8(3 + 20) makes 24, before the state object. This static field only
     * carries that annotation.
     */
    @PAD8(3 + 20)
    private static final int pad = 0;

    /**
     * state has no width annotation, so its encoding is left to RawDeviceResolutionState.
     */
    public final RawDeviceResolutionState state;

    public RawXInputGetDeviceControlReply(int clientIndex, long sequence, int status, RawDeviceResolutionState state) {
        super(clientIndex, sequence);
        this.status = status;
        this.state = state;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInputGetDeviceControl;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("status", status);
        // Unlike the other object fields in these replies, debugString is called here without a
        // label. state must be non-null or this call throws.
        state.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputGetDeviceControlReply that = (RawXInputGetDeviceControlReply) o;

        // Objects.equals on state is null-safe and uses RawDeviceResolutionState's own equals.
        return status == that.status
                && Objects.equals(state, that.state);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + status;
        result = 31 * result + Objects.hashCode(state);
        return result;
    }
}
