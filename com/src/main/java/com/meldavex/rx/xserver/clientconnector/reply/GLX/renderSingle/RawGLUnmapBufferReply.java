/*
 * Models the GLX reply to UnmapBuffer: a success flag and a size, each INT32, followed by four pad
 * words. The constructor stores both values, and equals and hashCode compare them together with
 * the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",minorOpcode = "X_GLsop_UnmapBuffer")
public class RawGLUnmapBufferReply extends RawGLXReply {
	@INT32
	public final int success;
	@INT32
	public final int size;
	/**
	 * Four pad words follow the two values.
	 */
	@PAD32(4)
	private static final int pad = 0;

	public RawGLUnmapBufferReply(final int clientIndex, final long sequence, final int success, final int size) {
		super(clientIndex, sequence);
		this.success = success;
		this.size = size;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_UnmapBuffer;
	}

	@Override
	protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		// Only the flag is printed, and any nonzero value shows as true; size is left out of the
		// debug output even though equals uses it.
		t.tboolean("success",success != 0);
	}

	@Override
	public boolean equals(@Nullable final Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		final RawGLUnmapBufferReply that = (RawGLUnmapBufferReply) obj;
		// Size takes part in equality here even though it is not printed.
		return size == that.size && success == that.success;
	}

	@Override
	public int hashCode() {
		// This mirrors equals by hashing success and then size on top of the superclass hash.
		int result = super.hashCode();
		result = 31 * result + success;
		result = 31 * result + size;
		return result;
	}
}
