/*
 * Holds the XInput reply that lists the event classes a device does not propagate, as a value
 * fixed at construction. Field annotations give the wire layout: a 16-bit count, 22 pad bytes,
 * then CARD32 entries whose number comes from nevents. The other methods tie the reply to its
 * minor opcode, print its fields for debugging, and compare replies by value, including the array
 * contents.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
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

/** Reply listing the event classes that do not propagate for a device. */
@SuppressWarnings("AutoBoxing")
@ReplyProtocol(
        value = OpCode.XINPUT,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode",
        minorOpcode = "XInputGetDeviceDontPropagateList"
)
public class RawXInputGetDeviceDontPropagateListReply extends RawXInputReply {
	@INT16 public final int nevents;
	@PAD8(22) private static final int pad = 0;
	/**
	 * The element count is read from nevents, not from dontPropagateList.length, so callers must
	 * keep them equal; nevents 3 means three CARD32 entries are written.
	 */
	@OBJECT_ARRAY(
			value = "that.nevents",
			rawType = WireTypeEnum.CARD32
	) public final int[] dontPropagateList;

	public RawXInputGetDeviceDontPropagateListReply(int clientIndex, long sequence, int nevents, int[] list) {
		super(clientIndex, sequence);

		this.nevents = nevents;
		// The caller's array reference is stored as is, so later changes to that array show up in
		// this reply.
		dontPropagateList = list;
	}

	@Override
	public XInputOpCode getMinorOpCode() {
		return XInputOpCode.XInputGetDeviceDontPropagateList;
	}

	@Override
	public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("nevents", nevents);
		t.array("don't propagate list", dontPropagateList);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawXInputGetDeviceDontPropagateListReply that = (RawXInputGetDeviceDontPropagateListReply) o;

		// Arrays.equals compares contents, so two replies holding distinct arrays with the same
		// values are equal; two null arrays also match.
		return nevents == that.nevents && Arrays.equals(dontPropagateList, that.dontPropagateList);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + nevents;
		// A null array hashes as 0, which keeps hashCode consistent with Arrays.equals treating
		// two nulls as equal.
		result = 31 * result + (dontPropagateList != null ? Arrays.hashCode(dontPropagateList) : 0);
		return result;
	}
}
