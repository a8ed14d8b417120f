/*
 * Carries a GLX single request for glRenderMode, whose only argument beyond the context tag is an
 * unsigned mode value. The constructor passes the client index, sequence number and tag to
 * RawGLXTaggedRequest with the fixed opcode X_GLsop_RenderMode. createRealRequest wraps this
 * object in a GLRenderModeSingleCmd for the given client. Tracing prints the mode in hex, and
 * equality and hashing extend the superclass checks with that single field.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLRenderModeSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class RawGLsop_RenderMode extends RawGLXTaggedRequest {
	
	
	@CARD32
	public final int mode;
	
	
	public RawGLsop_RenderMode(int clientIndex, long sequenceNumber, int tag, int mode) {
		super(clientIndex, GLXOpCode.X_GLsop_RenderMode, sequenceNumber, tag);
		this.mode = mode;
	}
	
	
	@NotNull @Override
	public Request createRealRequest(Client client) {
		return new GLRenderModeSingleCmd(client, this);
	}
	
	
	@Override
	public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		super.traceExtensionRequestData(protocolDebugBuilder);
		protocolDebugBuilder.label("glRenderMode");
		protocolDebugBuilder.hexInt("mode", mode);
	}
	
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass is used rather than instanceof, so a subclass instance never equals a
		// RawGLsop_RenderMode even when every field matches.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		
		RawGLsop_RenderMode that = (RawGLsop_RenderMode) obj;
		
		return mode == that.mode;
	
	}
	
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		// With a superclass hash of 5 and mode 7, the result is 31*5+7 = 162.
		result = 31 * result + mode;
		return result;
	}
	
	
}
