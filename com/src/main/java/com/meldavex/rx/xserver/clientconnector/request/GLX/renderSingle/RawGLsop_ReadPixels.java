/*
 * Carries a GLX single request for glReadPixels, with all its pixel-reading arguments grouped in
 * one RawGLX_ReadPixelsHeader instead of separate fields. The superclass receives the client
 * index, sequence number, tag and the fixed opcode X_GLsop_ReadPixels. createRealRequest hands
 * this object to a GLReadPixelsSingleCmd for the given client. Tracing, equality and hashing each
 * call the superclass version and then delegate the rest to the header.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_ReadPixelsHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLReadPixelsSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class RawGLsop_ReadPixels extends RawGLXTaggedRequest {
	
	
	/**
	 * The header's own equals and hashCode decide this request's equality beyond the
	 * tagged-request fields.
	 */
	@NotNull
	public final RawGLX_ReadPixelsHeader hdr;
	
	
	public RawGLsop_ReadPixels(int clientIndex, long sequenceNumber, int tag, @NotNull RawGLX_ReadPixelsHeader hdr) {
		super(clientIndex, GLXOpCode.X_GLsop_ReadPixels, sequenceNumber, tag);
		this.hdr = hdr;
	}
	
	
	@NotNull @Override
	public Request createRealRequest(Client client) {
		return new GLReadPixelsSingleCmd(client, this);
	}
	
	
	@Override
	public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		super.traceExtensionRequestData(protocolDebugBuilder);
		protocolDebugBuilder.label("glReadPixels");
		hdr.debugString(protocolDebugBuilder);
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
		
		RawGLsop_ReadPixels that = (RawGLsop_ReadPixels) obj;
		
		// This relies on hdr being non-null as the constructor's annotation requires, since no
		// null check comes before the call.
		return hdr.equals(that.hdr);
	
	}
	
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + hdr.hashCode();
		return result;
	}
	
	
}
