/*
 * Models the GLX reply to a MapBuffer single operation: a success flag and an address held as two
 * 32-bit words. The field annotations describe the wire layout, which is one pad word, the three
 * values, then two pad words. The constructor fills the values, the debug method prints them, and
 * equals and hashCode compare the same three fields on top of the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",minorOpcode = "X_GLsop_MapBuffer")
public class RawGLMapBufferReply extends RawGLXReply {
	/**
	 * The field is static and constant, so it adds no per-instance state; its annotation marks one
	 * 32-bit pad word in the layout.
	 */
	@PAD32
	private static final int pad0 = 0;
	@INT32
	public final int success;
	/**
	 * A CARD32 held in a Java int turns negative above 0x7FFFFFFF, so widen it with a mask such as
	 * addressLow & 0xFFFFFFFFL before combining the two halves.
	 */
	@CARD32
	public final int addressLow;
	@CARD32
	public final int addressHigh;
	/**
	 * Two pad words follow the address.
	 */
	@PAD32(2)
	private static final int pad1 = 0;

	public RawGLMapBufferReply(final int clientIndex, final long sequence, final int success, final int addressLow, final int addressHigh) {
		super(clientIndex, sequence);
		this.success = success;
		this.addressLow = addressLow;
		this.addressHigh = addressHigh;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_MapBuffer;
	}

	@Override
	public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		// Any nonzero value prints as true, so 2 shows as true, not as 2.
		t.tboolean("success", success != 0);
		t.hexInt("addressLow", addressLow);
		t.hexInt("addressHigh", addressHigh);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		final RawGLMapBufferReply that = (RawGLMapBufferReply) obj;
		// The field set must match hashCode so that equal replies hash equally.
		return addressHigh == that.addressHigh && addressLow == that.addressLow && success == that.success;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + success;
		result = 31 * result + addressLow;
		result = 31 * result + addressHigh;
		return result;
	}
}
