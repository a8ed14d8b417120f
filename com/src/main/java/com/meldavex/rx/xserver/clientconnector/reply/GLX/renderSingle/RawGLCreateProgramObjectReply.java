/*
 * Holds the reply to a create-program-object request: a single program value that is marked CARD32
 * but stored in a Java int. Equality and hashing cover the base reply state plus that value, and
 * debug output prints it in decimal.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX,
			   minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
			   minorOpcode = "X_GLsop_CreateProgramObjectARB")
public class RawGLCreateProgramObjectReply extends RawGLXReply
	{
	/**
	 * @glapi
	 */
	@CARD32
	public final int program;
	/**
	 * Static and constant, so it is not part of any instance or of its equality.
	 */
	@PAD32 (5)
	private static final int pad = 0;

	public RawGLCreateProgramObjectReply (final int clientIndex, final long sequence, final int program)
		{
		super(clientIndex, sequence);
		this.program = program;
		}

	@Override
	public GLXOpCode getMinorOpCode ()
		{
		return (GLXOpCode.X_GLsop_CreateProgramObjectARB);
		}

	@Override
	public void debugReplyData (@NotNull final ProtocolDebugBuilder t)
		{
		// Java int is signed, so a CARD32 value above 2147483647 prints here as a negative number;
		// for example, 4294967295 prints as -1.
		t.decimal("program", this.program);
		}

	@Override
	public boolean equals (@Nullable final Object obj)
		{
		if (this == obj) return true;
		if (obj == null || this.getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		final RawGLCreateProgramObjectReply that = (RawGLCreateProgramObjectReply) obj;
		// Compares the raw int, so CARD32 values match bit for bit regardless of sign.
		return this.program==that.program;
		}

	@Override
	public int hashCode ()
		{
		int result = super.hashCode();
		result = 31 * result + this.program;
		return (result);
		}
	}
