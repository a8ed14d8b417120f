/*
 * Holds a decoded GLX DestroyPbuffer request naming one pbuffer. Like DestroyGLXPixmap, it always
 * converts into the one non-direct request class, with no mode check. equals and hashCode combine
 * the superclass state with pbid.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PBUFFER;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXDestroyPbufferRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXDestroyPbufferRequest extends RawExtensionRequest<GLXOpCode>
{
	/** GLXPbuffer to destroy */
	@NotNull public final RawGLX_PBUFFER pbid; // GLX_PBUFFER  pbuffer Specifies the GLXPBuffer to be destroyed.

	public RawGLXDestroyPbufferRequest(int clientIndex, long sequenceNumber, @NotNull RawGLX_PBUFFER pbid)
	{
		// The class has no screen field, so it uses the plain extension-request constructor with
		// the GLX major opcode.
		super(clientIndex, OpCode.GLX, GLXOpCode.GLX_DestroyPbuffer, sequenceNumber);
		this.pbid = pbid;
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		RawGLXDestroyPbufferRequest that = (RawGLXDestroyPbufferRequest) obj;

		return pbid.equals(that.pbid);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// This hash is consistent with equals because pbid is the only field that equals compares
		// beyond the superclass state.
		result = 31 * result + pbid.hashCode();
		return result;
	}

	@Override
	@NotNull
	public GLXDestroyPbufferRequest createRealRequest(Client client)
	{
		// The covariant return type lets callers use the concrete request without a cast.
		return  new GLXDestroyPbufferRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
	{
		// Only pbid is written to the debug builder.
		pbid.debugString(protocolDebugBuilder);
	}
}
