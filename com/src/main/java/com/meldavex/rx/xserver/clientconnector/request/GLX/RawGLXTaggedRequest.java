/*
 * Base for parsed GLX requests that carry a 32-bit tag after the extension header. The constructor
 * fixes the major opcode to GLX, and the tag is added to equality, hashing and debug tracing on
 * top of what RawExtensionRequest already covers.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract  class RawGLXTaggedRequest extends RawExtensionRequest<GLXOpCode> {
	@CARD32
	public final int tag;

	protected RawGLXTaggedRequest(int clientIndex, GLXOpCode minorOpcode, long sequenceNumber, int tag) {
		super(clientIndex, OpCode.GLX, minorOpcode, sequenceNumber);
		this.tag = tag;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Superclass fields must match before the tag is looked at, and because of the exact class
		// check above, two different subclasses with equal tags never compare equal.
		if (!super.equals(obj)) return false;

		RawGLXTaggedRequest that = (RawGLXTaggedRequest)obj;

		return tag == that.tag;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + tag;
		return result;
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		// Subclasses with extra fields call this first, so the tag is traced ahead of their own
		// data; subclasses without fields inherit it unchanged.
		protocolDebugBuilder.decimal("tag", tag);
	}
}
