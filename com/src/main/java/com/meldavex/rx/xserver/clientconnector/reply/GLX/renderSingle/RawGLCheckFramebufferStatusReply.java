/*
 * Wraps the framebuffer-status reply around a single RawGLConstant. Debug output is delegated to
 * the constant itself under the label status. Equality and hashing add the constant to the base
 * reply state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX,
			   minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
			   minorOpcode = "X_GLsop_CheckFramebufferStatus")
public class RawGLCheckFramebufferStatusReply extends RawGLXReply
	{
	/**
	 * @glapi
	 */
	@NotNull
	public final RawGLConstant status;
	/**
	 * Static, so it plays no part in equals or hashCode.
	 */
	@PAD32 (5)
	public static final int pad = 0;

	public RawGLCheckFramebufferStatusReply (final int clientIndex, final long sequence, @NotNull final RawGLConstant status)
		{
		super(clientIndex, sequence);
		// The constructor does not check for null, so a null status would make debugReplyData,
		// equals and hashCode throw NullPointerException.
		this.status = status;
		}

	@Override
	public GLXOpCode getMinorOpCode ()
		{
		return (GLXOpCode.X_GLsop_CheckFramebufferStatus);
		}

	@Override
	protected void debugReplyData (@NotNull final ProtocolDebugBuilder t)
		{
		status.debugString(t, "status");
		}

	@Override
	public boolean equals (final Object obj)
		{
		if (this == obj) return true;
		if (obj == null || this.getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		final RawGLCheckFramebufferStatusReply that = (RawGLCheckFramebufferStatusReply) obj;
		// Equality of the status is decided by RawGLConstant.equals, and hashCode below uses its
		// hashCode, so the two must agree for this class to hash consistently.
		return this.status.equals(that.status);
		}

	@Override
	public int hashCode ()
		{
		int result = super.hashCode();
		result = 31 * result + this.status.hashCode();
		return (result);
		}
	}
