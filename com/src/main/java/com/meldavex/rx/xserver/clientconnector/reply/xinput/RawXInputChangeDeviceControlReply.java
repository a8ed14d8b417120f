/*
 * Holds the XInput ChangeDeviceControl reply, which carries only a status byte. Layout
 * annotations, the fixed minor opcode, the debug output and value equality all cover that one
 * field plus the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInputChangeDeviceControl")
public class RawXInputChangeDeviceControlReply extends RawXInputReply {
    /**
     * status is an unsigned CARD8 held in an int, so its values run from 0 to 255.
     */
    @CARD8
    public final int status;

    /**
     * 1 status byte plus PAD8(23) makes a 24-byte body. This static field only carries that
     * annotation.
     */
    @PAD8(23)
    private static final int pad = 0;

    public RawXInputChangeDeviceControlReply(int clientIndex, long sequence, int status) {
        super(clientIndex, sequence);
        this.status = status;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInputChangeDeviceControl;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("status", status);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputChangeDeviceControlReply that = (RawXInputChangeDeviceControlReply) o;

        // Two replies are equal only if their base-class state and status match, and the exact
        // classes must match too.
        return status == that.status;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + status;
        return result;
    }
}
