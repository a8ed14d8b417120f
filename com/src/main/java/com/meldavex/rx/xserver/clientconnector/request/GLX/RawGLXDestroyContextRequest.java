/*
 * Holds a decoded GLX DestroyContext request naming one context ID. The request is converted into
 * the direct-mode or the other DestroyContext request, depending on the server's GLX mode at call
 * time. Equality and hashing combine the superclass state with cid.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.requestdirect.GLXDestroyContextRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXDestroyContextRequest extends RawExtensionRequest<GLXOpCode>
{
	/** GLXContext to be destroyed */
	@NotNull public final RawGLX_CONTEXT  cid; // GLXContext  Specifies the GLXContext to be destroyed.

	public RawGLXDestroyContextRequest(int clientIndex, long sequenceNumber, @NotNull RawGLX_CONTEXT cid)
	{
		// The class carries no screen, so it passes the GLX major opcode and the DestroyContext
		// minor opcode straight to RawExtensionRequest.
		super(clientIndex, OpCode.GLX, GLXOpCode.GLX_DestroyContext, sequenceNumber);
		this.cid = cid;
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Matching superclass state, such as client index and sequence number, is required before
		// cid is compared.
		if (!super.equals(obj)) return false;

		RawGLXDestroyContextRequest that = (RawGLXDestroyContextRequest) obj;

		return cid.equals(that.cid);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + cid.hashCode();
		return result;
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		// The direct/non-direct choice is made per call from the GLX extension found on the
		// client's server.
		return GLXExtension.findGLX(client.getXserver()).isDirectMode() ? new GLXDestroyContextRequest(client, this)
		:                                         new com.meldavex.rx.xserver.extensions.GLX.request.GLXDestroyContextRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
	{
		// Only cid is traced, and the superclass method is not called, so no inherited data is
		// added at this point.
		cid.debugString(protocolDebugBuilder);
	}
}
