/*
 * Holds the XInput GetDeviceButtonMapping reply: an element count and the button map array. The
 * count and padding are annotated for the wire layout. The debug output, equality and hash cover
 * the count and the array contents, plus the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInputGetDeviceButtonMapping")
public class RawXInputGetDeviceButtonMappingReply extends RawXInputReply {
    /**
     * nelements is annotated INT8, a signed byte, unlike the unsigned CARD8 status fields in the
     * sibling replies.
     */
    @INT8
    public final int nelements;

    /**
     * The 1-byte count plus PAD8(3 + 20), which is 23, makes 24. The field is static and has no
     * per-instance value.
     */
    @PAD8(3 + 20)
    private static final int pad = 0;

    /**
     * map carries no annotation, and the constructor does not check its length against nelements.
     */
    public final int[] map;

    public RawXInputGetDeviceButtonMappingReply(int clientIndex, long sequence, int nelements, int[] map) {
        super(clientIndex, sequence);
        this.nelements = nelements;
        this.map = map;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInputGetDeviceButtonMapping;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("nelements", nelements);
        t.array("map", map);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputGetDeviceButtonMappingReply that = (RawXInputGetDeviceButtonMappingReply) o;

        // Arrays.equals compares map element by element, so two distinct arrays with the same
        // mappings are equal.
        return nelements == that.nelements
                && Arrays.equals(map, that.map);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + nelements;
        result = 31 * result + Arrays.hashCode(map);
        return result;
    }
}
