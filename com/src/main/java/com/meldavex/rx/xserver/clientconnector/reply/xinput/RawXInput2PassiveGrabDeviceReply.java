/*
 * Holds the XInput2 PassiveGrabDevice reply: a count and the array of grab-modifier entries it
 * describes. The annotations describe the wire layout. debugReplyData, equals and hashCode all
 * cover the count and the array, plus the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_GRAB_MODIFIER_INFO;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInput2PassiveGrabDevice")
public class RawXInput2PassiveGrabDeviceReply extends RawXInputReply {
    /**
     * This CARD16 count is what the OBJECT_ARRAY annotation below refers to by name.
     */
    @CARD16
    public final int nModifiers;

    /**
     * The CARD16 count takes 2 bytes, and PAD8(22) brings the fixed part to 24. The field is
     * static and excluded from equality.
     */
    @PAD8(22)
    private static final int pad = 0;

    /**
     * The annotation string names nModifiers as the element count. The constructor does not
     * compare modifiers.length with nModifiers, so callers must keep them equal.
     */
    @NotNull
    @OBJECT_ARRAY("that.nModifiers")
    public final RawXI_GRAB_MODIFIER_INFO[] modifiers;

    public RawXInput2PassiveGrabDeviceReply(int clientIndex, long sequence, int nModifiers, RawXI_GRAB_MODIFIER_INFO[] modifiers) {
        super(clientIndex, sequence);
        this.nModifiers = nModifiers;
        this.modifiers = modifiers;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInput2PassiveGrabDevice;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("n-modifiers", nModifiers);
        // The array is passed to iteration with a null third argument.
        t.iteration("modifiers", modifiers, null);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInput2PassiveGrabDeviceReply that = (RawXInput2PassiveGrabDeviceReply) o;

        // Arrays.equals compares the entries one by one using each element's own equals, so
        // equality depends on the RawXI_GRAB_MODIFIER_INFO implementation.
        return nModifiers == that.nModifiers
                && Arrays.equals(modifiers, that.modifiers);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + nModifiers;
        result = 31 * result + Arrays.hashCode(modifiers);
        return result;
    }
}
