/*
 * Holds the decoded arguments of a GLX single request for glPixelStorei (a context tag, a
 * parameter name and a signed integer value) and turns them into a request the server can execute.
 * The constructor passes the client index, sequence number and tag up with the fixed opcode
 * X_GLsop_PixelStorei. createRealRequest wraps this object in a GLPixelStoreiSingleCmd for the
 * given client. Tracing, equals and hashCode all defer to RawGLXTaggedRequest first and then add
 * pname and param.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLPixelStoreiSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class RawGLsop_PixelStorei extends RawGLXTaggedRequest {
	
	@CARD32
	public final int pname;
	
	@INT32
	public final int param;
	
	public RawGLsop_PixelStorei(int clientIndex, long sequenceNumber, int tag, int pname, int param) {
		super(clientIndex, GLXOpCode.X_GLsop_PixelStorei, sequenceNumber, tag);
		this.pname = pname;
		this.param = param;
	}
	
	
	@NotNull @Override
	public Request createRealRequest(Client client) {
		return new GLPixelStoreiSingleCmd(client, this);
	}
	
	
	@Override
	public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		super.traceExtensionRequestData(protocolDebugBuilder);
		protocolDebugBuilder.label("glPixelStorei");
		protocolDebugBuilder.hexInt("pname", pname);
		// param is a signed INT32, so it is traced in decimal, while pname, an unsigned CARD32, is
		// traced in hex.
		protocolDebugBuilder.decimal("param", param);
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
		
		RawGLsop_PixelStorei that = (RawGLsop_PixelStorei) obj;
		
		return param == that.param && pname == that.pname;
	}
	
	
	@Override
	public int hashCode() {
		// Folds pname and then param in with the multiplier 31. For example, a superclass hash of
		// 1 with pname 2 and param 3 gives 31*(31*1+2)+3 = 1026, and int overflow simply wraps.
		int result = super.hashCode();
		result = 31 * result + pname;
		result = 31 * result + param;
		return result;
	}
	
	
}
