/*
 * Holds the XInput reply that carries a device's modifier mapping: a keycodes-per-modifier count
 * and a flat byte array of keycodes. The array length is derived from the count, so the two must
 * agree when the reply is built. Debug output prints only the count, while equals and hashCode
 * also cover the array contents.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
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
        minorOpcode = "XInputGetDeviceModifierMapping"
)
public class RawXInputGetDeviceModifierMappingReply extends RawXInputReply {

    @INT8 public final int keycodesPerModifier;
    @PAD8(23) private static final int pad = 0;
	/**
	 * The wire length is keycodesPerModifier << 3, which is eight groups of keycodesPerModifier
	 * bytes; a count of 2 gives 16 bytes. modKeyMapArray.length must equal this value.
	 */
	@BYTE_ARRAY(value = "that.keycodesPerModifier << 3")
	public final byte[] modKeyMapArray;

    public RawXInputGetDeviceModifierMappingReply(int clientIndex, long sequence, int keycodesPerModifier, byte[] modKeyMapArray) {
        super(clientIndex, sequence);

        this.keycodesPerModifier = keycodesPerModifier;
	    this.modKeyMapArray = modKeyMapArray;
    }

	@Override
	public XInputOpCode getMinorOpCode() {
		return XInputOpCode.XInputGetDeviceModifierMapping;
	}

	@Override
	public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		// Only the count is printed; the keycode bytes do not appear in debug output.
		t.decimal("keycodes-per-modifier", keycodesPerModifier);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawXInputGetDeviceModifierMappingReply that = (RawXInputGetDeviceModifierMappingReply) o;

		return keycodesPerModifier == that.keycodesPerModifier &&
				Arrays.equals(modKeyMapArray, that.modKeyMapArray);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + keycodesPerModifier;
		// No explicit null check is needed, because Arrays.hashCode returns 0 for a null array,
		// the same result as the checks in the sibling replies.
		result = 31 * result + Arrays.hashCode(modKeyMapArray);
		return result;
	}
}
