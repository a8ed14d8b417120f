/*
 * Holds the decoded reply to the programs-resident query: a return value, a count n and one byte
 * per entry in values. The @ReplyProtocol annotation binds the class to the GLX major opcode and
 * this minor opcode, and the field annotations describe the wire encoding. Equality and hashing
 * combine the base reply state with all three instance fields.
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

@ReplyProtocol(value = OpCode.GLX,
			   minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
			   minorOpcode = "X_GLsop_AreProgramsResidentNV")
public class RawGLAreProgramsResidentNVReply extends RawGLXReply
	{
	/**
	 * @glapi
	 */
	@INT32
	public final int ret;
	/**
	 * @glapi
	 * size of {@link #values} array
	 */
	@INT32
	public final int n;
	/**
	 * Static and constant, so it takes no part in instance state, equals or hashCode.
	 */
	@PAD32 (4)
	private static final int pad = 0;

	/**
	 * @glapi
	 */
	@OBJECT_ARRAY (value = "that.n", rawType = WireTypeEnum.CARD8, pad = true)
	public final byte[] values;

	public RawGLAreProgramsResidentNVReply (final int clientIndex, final long sequence, final int ret, final int n, final byte[] values)
		{
		super(clientIndex, sequence);
		this.ret = ret;
		this.n = n;
		// The array is kept by reference, and its length is not checked against n.
		this.values = values;
		}

	@Override
	public GLXOpCode getMinorOpCode ()
		{
		return (GLXOpCode.X_GLsop_AreProgramsResidentNV);
		}

	@Override
	protected void debugReplyData (@NotNull final ProtocolDebugBuilder t)
		{
		t.decimal("ret", this.ret);
		t.decimal("n", this.n);
		t.array("residences", this.values);
		}

	@Override
	public boolean equals (final Object obj)
		{
		if (this == obj) return true;
		// Comparing getClass rather than using instanceof means an instance of a subclass never
		// equals this one.
		if (obj == null || this.getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		final RawGLAreProgramsResidentNVReply that = (RawGLAreProgramsResidentNVReply) obj;
		return this.n==that.n &&
			   this.ret==that.ret &&
			   Arrays.equals(this.values, that.values);
		}

	@Override
	public int hashCode ()
		{
		int result = super.hashCode();
		result = 31 * result + this.ret;
		result = 31 * result + this.n;
		// Arrays.hashCode gives 0 for a null array, which matches Arrays.equals treating two null
		// arrays as equal.
		result = 31 * result + Arrays.hashCode(this.values);
		return (result);
		}
	}
