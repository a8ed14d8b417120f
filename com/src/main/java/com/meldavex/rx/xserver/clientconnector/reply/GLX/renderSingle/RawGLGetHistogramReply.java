/*
 * Carries a GLX GetHistogram reply made of a width and a byte array of pixel data, registered by
 * ReplyProtocol under the GLX major opcode and the X_GLsop_GetHistogram minor opcode. Field
 * annotations and static PAD32 constants placed around width describe the wire layout.
 * debugReplyData prints the width and the array, and equals and hashCode compare array contents
 * rather than array references.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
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

@ReplyProtocol(value= OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetHistogram")
public class RawGLGetHistogramReply extends RawGLXReply {

	@PAD32(2)
	private static final int pad0 = 0;

	@INT32
	public final int width;

	@PAD32(3)
	private static final int pad1 = 0;

	/**
	 * The element count comes from that.length<<2, which is that.length times four: 10 gives
	 * 40. pad=true marks the array as padded.
	 */
	@OBJECT_ARRAY(value="that.length<<2",rawType=WireTypeEnum.CARD8, pad=true)
	public final byte[] pixels;

	/**
	 * Stores the given array as passed, with no copy, so later changes to it show in this reply.
	 */
	public RawGLGetHistogramReply(int clientIndex, long sequence, int width, byte[] pixels) {
		super(clientIndex, sequence);
		this.width = width;
		this.pixels = pixels;
	}

	/**
	 * Builds a default reply with width zero and four zero bytes of pixel data, so pixels is never
	 * null here.
	 */
	public RawGLGetHistogramReply(int clientIndex, long sequence) {
		super(clientIndex, sequence);
		width = 0;
		pixels = new byte[4];
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetHistogram;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("width", width);
		t.array("pixels", pixels);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;
		RawGLGetHistogramReply that = (RawGLGetHistogramReply) o;
		// Arrays.equals compares contents, so two replies with separate but equal pixel arrays are
		// equal.
		return width == that.width && Arrays.equals(pixels, that.pixels);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + width;
		// Arrays.hashCode hashes the contents, matching how equals compares them.
		result = 31 * result + Arrays.hashCode(pixels);
		return result;
	}
}
