/*
 * Carries the pixel bytes returned for a GLX ReadPixels request, placed after six pad words. The
 * array is written as CARD8 elements, and the annotation expression derives its element count from
 * the length value.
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
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",minorOpcode = "X_GLsop_ReadPixels")
public class RawGLReadPixelsReply extends RawGLXReply {
	@PAD32(6)
	private static final int pad = 0;
	/**
	 * The count shifts that.length left by two, so a length of 3 gives 12 bytes; pad = true rounds
	 * the array out to a word boundary.
	 */
	@OBJECT_ARRAY(value = "that.length<<2",rawType = WireTypeEnum.CARD8,pad = true)// pad to word alignment
	public final byte[] pixels;

	public RawGLReadPixelsReply(final int clientIndex, final long sequence,final byte[] pixels) {
		super(clientIndex, sequence);
		this.pixels = pixels;
	}

	/**
	 * This constructor supplies a four-byte zeroed array, which is exactly one 32-bit word of
	 * pixel data.
	 */
	public RawGLReadPixelsReply(int clientIndex, long sequenceNumber) {
		super(clientIndex, sequenceNumber);
		pixels = new byte[4];
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_ReadPixels;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		t.array("pixel",pixels);
	}

	@Override
	public boolean equals(@Nullable final Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		final RawGLReadPixelsReply that = (RawGLReadPixelsReply) obj;
		// Arrays.equals compares contents rather than identity and treats two null arrays as
		// equal.
		return Arrays.equals(pixels, that.pixels);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Arrays.hashCode agrees with the Arrays.equals check above, so equal pixel contents give
		// equal hashes.
		result = 31 * result + Arrays.hashCode(pixels);
		return result;
	}
}
