/*
 * Holds a decoded GLX DestroyWindow request naming the GLX window to free. It is converted into
 * the direct-mode or the other DestroyWindow request, depending on the server's GLX mode at call
 * time. equals and hashCode combine the superclass state with win.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_WINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.requestdirect.GLXDestroyWindowRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXDestroyWindowRequest extends RawExtensionRequest<GLXOpCode>
{
	/** GLX_WINDOW to deallocate */
	@NotNull public final RawGLX_WINDOW win; // Specifies the GLXWindow to be destroyed.

	public RawGLXDestroyWindowRequest(int clientIndex, long sequenceNumber, @NotNull RawGLX_WINDOW win)
	{
		// No screen is involved, so the GLX major and minor opcodes go straight to
		// RawExtensionRequest.
		super(clientIndex, OpCode.GLX, GLXOpCode.GLX_DestroyWindow, sequenceNumber);
		this.win = win;
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		RawGLXDestroyWindowRequest that = (RawGLXDestroyWindowRequest) obj;

		return win.equals(that.win);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + win.hashCode();
		return result;
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		// Both variants are built from this raw object.
		return GLXExtension.findGLX(client.getXserver()).isDirectMode() ? new GLXDestroyWindowRequest(client, this)
		:                                         new com.meldavex.rx.xserver.extensions.GLX.request.GLXDestroyWindowRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
	{
		// Only the window ID is traced.
		win.debugString(protocolDebugBuilder);
	}
}
