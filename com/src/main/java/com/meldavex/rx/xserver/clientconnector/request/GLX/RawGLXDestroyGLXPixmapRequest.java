/*
 * Holds a decoded GLX DestroyGLXPixmap request naming the GLX pixmap to free. It always converts
 * into the single request variant imported from the non-direct request package, whatever GLX mode
 * the server is in. Equality and hashing cover the superclass state and gpix.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXDestroyGLXPixmapRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXDestroyGLXPixmapRequest extends RawExtensionRequest<GLXOpCode>
{
	/** GLX pixmap to deallocate */
	@NotNull public final RawGLX_PIXMAP gpix; // GLX_PIXMAP  pixmap Specifies the GLX pixmap to be destroyed.

	public RawGLXDestroyGLXPixmapRequest(int clientIndex, long sequenceNumber, @NotNull RawGLX_PIXMAP gpix)
	{
		// DestroyGLXPixmap is a separate opcode from DestroyPixmap, although both carry a
		// RawGLX_PIXMAP.
		super(clientIndex, OpCode.GLX, GLXOpCode.GLX_DestroyGLXPixmap, sequenceNumber);
		this.gpix = gpix;
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		RawGLXDestroyGLXPixmapRequest that = (RawGLXDestroyGLXPixmapRequest) obj;

		return gpix.equals(that.gpix);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + gpix.hashCode();
		return result;
	}

	@Override
	@NotNull
	public GLXDestroyGLXPixmapRequest createRealRequest(Client client)
	{
		// No direct-mode check is made here, and the return type is narrowed to the concrete
		// request class.
		return  new GLXDestroyGLXPixmapRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
	{
		// Only the pixmap ID is traced; the superclass method is not called.
		gpix.debugString(protocolDebugBuilder);
	}
}
