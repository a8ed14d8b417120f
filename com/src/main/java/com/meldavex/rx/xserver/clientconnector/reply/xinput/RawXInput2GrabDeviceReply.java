/*
 * Holds the reply to XInput2GrabDevice, whose only value is a status byte. The remaining pad
 * fields are static markers of padding positions and add no per-instance state. Equality, hashing
 * and debug output use the status on top of the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInput2GrabDevice")
public class RawXInput2GrabDeviceReply extends RawXInputReply {
    /**
     * The status is stored and printed as a plain number, and this class attaches no meaning to
     * any particular value.
     */
    @CARD8
    public final int status;

    @PAD8
    private static final int pad0 = 0;

    @PAD16
    private static final int pad1 = 0;

    @PAD32(5)
    private static final int pad2 = 0;

    public RawXInput2GrabDeviceReply(int clientIndex, long sequence, int status) {
        super(clientIndex, sequence);
        this.status = status;
    }

    @Override
    @Nullable
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInput2GrabDevice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInput2GrabDeviceReply that = (RawXInput2GrabDeviceReply) o;

        // Reaching this line needs super.equals to hold as well, so an equal status alone does not
        // make two replies equal.
        return status == that.status;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + status;
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("status", status);
    }
}
