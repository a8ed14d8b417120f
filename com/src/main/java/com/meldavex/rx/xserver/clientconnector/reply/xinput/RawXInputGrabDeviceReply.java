/*
 * Holds the XInput GrabDevice reply for one client. The constructor fixes the client index, the
 * sequence and a one-byte status. The other members report the minor opcode, print the status for
 * protocol debugging and compare replies by value.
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

/**
 * The annotation names the minor opcode as the string "XInputGrabDevice", while getMinorOpCode
 * returns the enum constant, so renaming one means changing the other to match.
 */
@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInputGrabDevice")
public class RawXInputGrabDeviceReply extends RawXInputReply {
    @CARD8
    public final byte status;

    /**
     * This is static, so it adds no instance state. The value 23 is the 32-byte minimum X reply
     * less the 8 header bytes and the 1 status byte.
     */
    @PAD8(23)
    private static final int pad = 0;

    public RawXInputGrabDeviceReply(int clientIndex, long sequence, byte status) {
        super(clientIndex, sequence);
        this.status = status;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInputGrabDevice;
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

        RawXInputGrabDeviceReply that = (RawXInputGrabDeviceReply) o;

        return status == that.status;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + status;
        return result;
    }
}
