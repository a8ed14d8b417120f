/*
 * Holds the decoded arguments of a GLX single request for glPixelStoref (a context tag, a
 * parameter name and a float value) and turns them into a request the server can execute. The
 * constructor hands the client index, sequence number and tag to RawGLXTaggedRequest together with
 * the fixed opcode X_GLsop_PixelStoref. createRealRequest then wraps this object in a
 * GLPixelStorefSingleCmd for the given client. Tracing, equality and hashing each run the
 * superclass version first and then add the two fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLPixelStorefSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class RawGLsop_PixelStoref extends RawGLXTaggedRequest {
	
	@CARD32
	public final int pname;
	
	@FLOAT32
	public final float param;
	
	public RawGLsop_PixelStoref(int clientIndex, long sequenceNumber, int tag, int pname, float param) {
		super(clientIndex, GLXOpCode.X_GLsop_PixelStoref, sequenceNumber, tag);
		this.pname = pname;
		this.param = param;
	}
	
	
	@NotNull @Override
	public Request createRealRequest(Client client) {
		return new GLPixelStorefSingleCmd(client, this);
	}
	
	
	@Override
	public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		super.traceExtensionRequestData(protocolDebugBuilder);
		protocolDebugBuilder.label("glPixelStoref");
		// pname is an unsigned CARD32 and is shown in hex, while param is printed as a 32-bit
		// float.
		protocolDebugBuilder.hexInt("pname", pname);
		protocolDebugBuilder.float32("param", param);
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
		
		RawGLsop_PixelStoref that = (RawGLsop_PixelStoref) obj;
		
		// Float.compare counts NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
		// That keeps equals consistent with hashCode, which hashes the same float bits through
		// floatToIntBits.
		return pname == that.pname && Float.compare(param, that.param) == 0;
	}
	
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + pname;
		result = 31 * result + Float.floatToIntBits(param);
		return result;
	}
	
	
}
