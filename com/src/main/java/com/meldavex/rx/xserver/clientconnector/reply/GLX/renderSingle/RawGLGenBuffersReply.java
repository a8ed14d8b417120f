/*
 * Holds the reply to a buffer-generation request: a count n and an int array of buffer names,
 * annotated as CARD32 entries whose count comes from n. Two static pad fields bracket n in
 * declaration order. Debug output, equals and hashCode all cover n and the array together with the
 * base reply state.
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
			   minorOpcode = "X_GLsop_GenBuffers")
public class RawGLGenBuffersReply extends RawGLXReply
	{
	/**
	 * Static, like pad1, so neither padding field enters equals or hashCode.
	 */
	@PAD32
	private static final int pad0 = 0;
	@INT32
	public final int n;
	@PAD32 (4)
	private static final int pad1 = 0;
	@OBJECT_ARRAY (value = "that.n", rawType = WireTypeEnum.CARD32)
	public final int[] buffers;

	public RawGLGenBuffersReply (final int clientIndex,
								 final long sequence,
								 final int n,
								 final int[] buffers)
		{
		super(clientIndex, sequence);
		this.n = n;
		// Callers must pass buffers with n entries. The constructor keeps the array by reference
		// and checks neither its length nor whether it is null.
		this.buffers = buffers;
		}

	@Override
	public GLXOpCode getMinorOpCode ()
		{
		return (GLXOpCode.X_GLsop_GenBuffers);
		}

	@Override
	protected void debugReplyData (@NotNull final ProtocolDebugBuilder t)
		{
		t.decimal("n", this.n);
		t.array("buffers", this.buffers);
		}

	@Override
	public boolean equals (@Nullable final Object obj)
		{
		if (this == obj) return true;
		if (obj == null || this.getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		final RawGLGenBuffersReply that = (RawGLGenBuffersReply) obj;
		return this.n==that.n &&
			   Arrays.equals(this.buffers, that.buffers);
		}

	@Override
	public int hashCode ()
		{
		int result = super.hashCode();
		result = 31 * result + this.n;
		result = 31 * result + Arrays.hashCode(this.buffers);
		return (result);
		}
	}
