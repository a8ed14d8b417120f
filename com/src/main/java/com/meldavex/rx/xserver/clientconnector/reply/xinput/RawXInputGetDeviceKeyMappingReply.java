/*
 * Holds the XInput reply that carries a device's keysym mapping: a keysyms-per-keycode value and a
 * flat list of CARD32 keysyms. Annotations give the layout of a signed byte, 23 pad bytes and the
 * list. The other methods name the minor opcode, print both fields for debugging, and compare
 * replies by value, including list contents.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("AutoBoxing")
@ReplyProtocol(
        value = OpCode.XINPUT,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode",
        minorOpcode = "XInputGetDeviceKeyMapping"
)
public class RawXInputGetDeviceKeyMappingReply extends RawXInputReply {

    @INT8
    public final int keysymsPerKeycode;
    @PAD8(23) private static final int pad = 0;
    /**
     * The number of elements written comes from the expression that.length, not from list.length
     * or keysymsPerKeycode, so the list must match that value.
     */
    @OBJECT_ARRAY(
	    value = "that.length",
	    rawType = WireTypeEnum.CARD32
    ) public final int[] list;

    public RawXInputGetDeviceKeyMappingReply(int clientIndex, long sequence, int keysymsPerKeycode, int[] list) {
        super(clientIndex, sequence);

        this.keysymsPerKeycode = keysymsPerKeycode;
        // The array reference is kept without copying, so changes the caller makes afterwards show
        // up here.
        this.list = list;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInputGetDeviceKeyMapping;
    }

    @Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
	    t.decimal("keysymsPerKeycode", keysymsPerKeycode);
        t.array("list", list);
    }

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawXInputGetDeviceKeyMappingReply that = (RawXInputGetDeviceKeyMappingReply) o;

		// The list is compared by contents; two replies whose lists hold the same keysyms are
		// equal even if the arrays are different objects.
		return keysymsPerKeycode == that.keysymsPerKeycode && Arrays.equals(list, that.list);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + keysymsPerKeycode;
		// A null list hashes as 0, matching Arrays.equals, which treats two null lists as equal.
		result = 31 * result + (list != null ? Arrays.hashCode(list) : 0);
		return result;
	}
}
