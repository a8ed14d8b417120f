/*
 * Carries the reply to the GLX GetMinmax single request as a raw byte array of pixel data instead
 * of a typed single value. Annotations on the fields describe its wire layout: a CARD8 array,
 * padded, whose count is given as a string expression. One constructor wraps a supplied array; the
 * other starts with four zero bytes. Debug output lists the array, and equality and hashing
 * compare its contents.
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

@ReplyProtocol( value = OpCode.GLX,minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetMinmax")
public class RawGLGetMinmaxReply extends RawGLXReply
{
	public RawGLGetMinmaxReply(int msgId, long sequenceNumber, byte[] that)
	{
		super(msgId, sequenceNumber);
		// The array is stored without copying, so later writes by the caller change what equals,
		// hashCode and the debug output see.
		this.pixels = that;
	}

	public RawGLGetMinmaxReply(int msgId, long sequenceNumber)
	{
		super(msgId, sequenceNumber);
		// With no data given the reply holds four zero bytes, so pixels is non-null from this
		// path.
		this.pixels = new byte[4];
	}

	/**
	 * The count expression shifts a length left by two, multiplying it by four; for example, a
	 * length of 3 gives 12.
	 */
	@OBJECT_ARRAY(value="that.length<<2", rawType= WireTypeEnum.CARD8,pad=true)
	public final byte[] pixels;
	@PAD32(6)
	private static final int pad = 0;

	@Override
	public GLXOpCode getMinorOpCode()
	{
		return GLXOpCode.X_GLsop_GetMinmax;
	}

	// This method should be overridden by derived classes
	// that have data in their responses. If there is no additional data, this should get an empty implementation
	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
	{
		t.array("pixels",pixels);
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawGLGetMinmaxReply that = (RawGLGetMinmaxReply) o;

		// Arrays.equals compares element by element, whereas equals on an array compares
		// references; Arrays.hashCode below follows the same content rule.
		return Arrays.equals(pixels, that.pixels);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + Arrays.hashCode(pixels);
		return result;
	}
}
