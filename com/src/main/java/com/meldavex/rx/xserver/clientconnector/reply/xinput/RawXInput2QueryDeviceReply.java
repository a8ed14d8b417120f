/*
 * Holds the XInput2 QueryDevice reply: a device count and the array of device-info entries. The
 * class has the same structure as the other XInput replies: layout annotations, a fixed minor
 * opcode, a debug rendering, and value equality over the count and the array.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_DEVICE_INFO;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInput2QueryDevice")
public class RawXInput2QueryDeviceReply extends RawXInputReply {
    /**
     * nDevices is the CARD16 count that the OBJECT_ARRAY annotation on devices refers to.
     */
    @CARD16
    public final int nDevices;

    /**
     * 2 bytes of count plus PAD8(22) make a 24-byte fixed part. This static field only carries
     * that annotation.
     */
    @PAD8(22)
    private static final int pad = 0;

    /**
     * The constructor does not check devices.length against nDevices, so callers must keep them
     * equal.
     */
    @NotNull
    @OBJECT_ARRAY("that.nDevices")
    public final RawXI_DEVICE_INFO[] devices;

    public RawXInput2QueryDeviceReply(int clientIndex, long sequence, int nDevices, RawXI_DEVICE_INFO[] devices) {
        super(clientIndex, sequence);
        this.nDevices = nDevices;
        this.devices = devices;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInput2QueryDevice;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("n-devices", nDevices);
        t.iteration("devices", devices, null);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInput2QueryDeviceReply that = (RawXInput2QueryDeviceReply) o;

        // Element-wise Arrays.equals uses RawXI_DEVICE_INFO's own equals for each entry.
        return nDevices == that.nDevices
                && Arrays.equals(devices, that.devices);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + nDevices;
        result = 31 * result + Arrays.hashCode(devices);
        return result;
    }
}
