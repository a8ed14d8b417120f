/*
 * Holds the XInput SetDeviceMode reply for one client, carrying just a status byte after the
 * header. The constructor stores it, getMinorOpCode ties the class to XInputSetDeviceMode, and the
 * debug, equals and hashCode methods all read that one field on top of the base class.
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

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInputSetDeviceMode")
public class RawXInputSetDeviceModeReply extends RawXInputReply {
    @CARD8
    public final byte status;

    /**
     * 32 - 9 spells out the same 23 pad bytes used by sibling replies: the 32-byte reply less the
     * 8 header bytes and the status byte.
     */
    @PAD8(32 - 9)
    private static final int pad = 0;

    public RawXInputSetDeviceModeReply(int clientIndex, long sequence, byte status) {
        super(clientIndex, sequence);
        this.status = status;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInputSetDeviceMode;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("status", status);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The getClass check above means a reply of any other class never matches, even with the
        // same status. The base-class comparison must also pass before status is looked at.
        if (!super.equals(o)) return false;

        RawXInputSetDeviceModeReply that = (RawXInputSetDeviceModeReply) o;

        return status == that.status;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + status;
        return result;
    }
}
