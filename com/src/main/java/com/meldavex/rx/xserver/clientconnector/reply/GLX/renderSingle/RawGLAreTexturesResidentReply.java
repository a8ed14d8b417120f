/*
 * Represents the reply to a textures-resident query as a return value, a count n and one byte per
 * texture in values, which debug output labels residences. Construction only stores the arguments.
 * equals and hashCode take the base reply state first and then ret, n and values in a fixed order.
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

@ReplyProtocol(value = OpCode.GLX,
			   minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
			   minorOpcode = "X_GLsop_AreTexturesResident")
public class RawGLAreTexturesResidentReply extends RawGLXReply
	{
	@INT32
	public final int ret;
	@INT32
	public final int n;
	/**
	 * Being static, this constant lies outside each instance and outside equals and hashCode.
	 */
	@PAD32 (4)
	private static final int pad = 0;

	@OBJECT_ARRAY (value = "that.n", rawType = WireTypeEnum.CARD8, pad = true)
	public final byte[] values;

	public RawGLAreTexturesResidentReply (final int clientIndex, final long sequence, final int ret, final int n, final byte[] values)
		{
		super(clientIndex, sequence);
		this.ret = ret;
		this.n = n;
		// values is kept by reference, so later writes to the caller's array show through here. n
		// is not compared with values.length.
		this.values = values;
		}

	@Override
	public GLXOpCode getMinorOpCode ()
		{
		return (GLXOpCode.X_GLsop_AreTexturesResident);
		}

	@Override
	protected void debugReplyData (@NotNull final ProtocolDebugBuilder t)
		{
		t.decimal("ret", this.ret);
		t.decimal("n", this.n);
		t.array("residences", this.values);//boolean array
		}

	@Override
	public boolean equals (@Nullable final Object obj)
		{
		if (this == obj) return true;
		if (obj == null || this.getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		final RawGLAreTexturesResidentReply that = (RawGLAreTexturesResidentReply) obj;
		return this.n==that.n &&
			   this.ret==that.ret &&
			   Arrays.equals(this.values, that.values);
		}

	@Override
	public int hashCode ()
		{
		int result = super.hashCode();
		// With base hash h, ret 1, n 2 and values hash v, the result is ((h*31+1)*31+2)*31+v,
		// computed in int arithmetic that wraps on overflow.
		result = 31 * result + this.ret;
		result = 31 * result + this.n;
		result = 31 * result + Arrays.hashCode(this.values);
		return (result);
		}
	}
