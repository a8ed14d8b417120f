/*
 * Carries a GLX single request for glSelectBuffer, whose only argument beyond the context tag is a
 * signed buffer size. The constructor forwards the client index, sequence number and tag with the
 * fixed opcode X_GLsop_SelectBuffer. createRealRequest wraps this object in a
 * GLSelectBufferSingleCmd for the given client. Tracing prints the size in decimal, and equality
 * and hashing add the size to the superclass checks.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLSelectBufferSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class RawGLsop_SelectBuffer extends RawGLXTaggedRequest {
	
	
	/**
	 * Marked INT32, so a negative value is kept as sent and is not rejected here.
	 */
	@INT32
	public final int size;
	
	
	public RawGLsop_SelectBuffer(int clientIndex, long sequenceNumber, int tag, int size) {
		super(clientIndex, GLXOpCode.X_GLsop_SelectBuffer, sequenceNumber, tag);
		this.size = size;
	}
	
	
	@NotNull @Override
	public Request createRealRequest(Client client) {
		return new GLSelectBufferSingleCmd(client, this);
	}
	
	
	@Override
	public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		super.traceExtensionRequestData(protocolDebugBuilder);
		protocolDebugBuilder.label("glSelectBuffer");
		protocolDebugBuilder.decimal("size", size);
	}
	
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		
		RawGLsop_SelectBuffer that = (RawGLsop_SelectBuffer) obj;
		
		return size == that.size;
	
	}
	
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		// With a superclass hash of 2 and size 64, the result is 31*2+64 = 126.
		result = 31 * result + size;
		return result;
	}
	
	
}
