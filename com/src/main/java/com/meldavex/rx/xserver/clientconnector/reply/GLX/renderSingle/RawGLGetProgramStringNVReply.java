/*
 * Holds the reply that returns a program string as raw bytes. The bytes array follows a padding
 * marker, and its wire length is given by the expression that.length<<2. The debug output shows
 * the bytes as an array, not as text. Equality and hashing combine the base reply state with the
 * byte contents.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(
	value = OpCode.GLX,
	minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
	minorOpcode = "X_GLsop_GetProgramStringNV")
public class RawGLGetProgramStringNVReply extends RawGLXReply {

	/**
	 * This field is static and constant zero, so it holds no per-reply data; its role comes from
	 * its annotation.
	 */
	@PAD32(6) private static final int pad = 0;

	/**
	 * The length expression means four times that length value, so a length of 5 gives 20 CARD8
	 * entries.
	 */
	@OBJECT_ARRAY(value = "that.length<<2", rawType = WireTypeEnum.CARD8, pad = true)
	public final byte[] bytes;

	public RawGLGetProgramStringNVReply(int clientIndex, long sequence, byte[] bytes) {
		super(clientIndex, sequence);
		// bytes is stored by reference, so later edits to the array change equals and hashCode.
		this.bytes = bytes;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetProgramStringNV;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		// The bytes are listed as numbers, unlike the info log reply, which decodes its bytes as
		// UTF-8.
		t.array("bytes", bytes);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		RawGLGetProgramStringNVReply that = (RawGLGetProgramStringNVReply)o;

		return Arrays.equals(bytes, that.bytes);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + Arrays.hashCode(bytes);
		return result;
	}
}
