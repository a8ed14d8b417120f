/*
 * Carries a GLX single request for glUnmapBuffer, with its arguments held in one RawGL_UnmapBuffer
 * object. The constructor forwards the client index, sequence number and tag along with the fixed
 * opcode X_GLsop_UnmapBuffer. createRealRequest wraps this object in a GLUnmapBufferSingleCmd for
 * the given client. Tracing, equality and hashing defer to the superclass and then to the data
 * object.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_UnmapBuffer;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLUnmapBufferSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class RawGLsop_UnmapBuffer extends RawGLXTaggedRequest {
	
	
	@NotNull
	public final RawGL_UnmapBuffer data;
	
	
	public RawGLsop_UnmapBuffer(int clientIndex, long sequenceNumber, int tag, @NotNull RawGL_UnmapBuffer data) {
		super(clientIndex, GLXOpCode.X_GLsop_UnmapBuffer, sequenceNumber, tag);
		this.data = data;
	}
	
	
	@NotNull @Override
	public Request createRealRequest(Client client) {
		return new GLUnmapBufferSingleCmd(client, this);
	}
	
	
	@Override
	public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		super.traceExtensionRequestData(protocolDebugBuilder);
		// Unlike the sibling requests, no label is written here, so everything after the
		// superclass trace comes from data.debugString.
		data.debugString(protocolDebugBuilder);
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
		
		RawGLsop_UnmapBuffer that = (RawGLsop_UnmapBuffer) obj;
		
		// This relies on data being non-null as the constructor's annotation requires, because no
		// null check comes first.
		return data.equals(that.data);
	
	}
	
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + data.hashCode();
		return result;
	}
	
	
}
