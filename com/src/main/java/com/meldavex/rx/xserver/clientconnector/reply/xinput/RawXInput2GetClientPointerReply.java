/*
 * Builds the reply to the XInput2GetClientPointer request of the XINPUT extension. It holds a set
 * flag and a device id alongside the client index and sequence number that are passed to the
 * superclass. The field annotations mark each value's wire type, and the static pad fields only
 * mark padding positions, so they carry no per-instance data. Equality, hashing and debug output
 * all use the same two fields on top of the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInput2GetClientPointer")
public class RawXInput2GetClientPointerReply extends RawXInputReply {
    /**
     * Shown as a flag in the debug output, where any nonzero value, such as 2, prints as true.
     */
    @CARD8
    public final int set;

    @PAD8
    private static final int pad0 = 0;

    @CARD16
    public final int deviceId;

    @PAD32(5)
    private static final int pad1 = 0;

    public RawXInput2GetClientPointerReply(int clientIndex, long sequence, int set, int deviceId) {
        super(clientIndex, sequence);
        this.set = set;
        this.deviceId = deviceId;
    }

    @Override
    @Nullable
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInput2GetClientPointer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInput2GetClientPointerReply that = (RawXInput2GetClientPointerReply) o;

        // hashCode mixes in the same two fields, so replies that compare equal here also hash
        // alike.
        return deviceId == that.deviceId && set == that.set;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + set;
        result = 31 * result + deviceId;
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.tboolean("set", set != 0);
        protocolDebugBuilder.decimal("device-id", deviceId);
    }
}
