/*
 * Holds a decoded GLX DestroyPixmap request naming a GLX pixmap. createRealRequest picks the
 * direct-mode or the other DestroyPixmap class from the server's current GLX mode. Equality and
 * hashing cover the superclass state and gpix.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.requestdirect.GLXDestroyPixmapRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXDestroyPixmapRequest extends RawExtensionRequest<GLXOpCode>
{
	@NotNull public final RawGLX_PIXMAP gpix ; // GLX_PIXMAP  pixmap Specifies the GLX pixmap to be destroyed.

	public RawGLXDestroyPixmapRequest(int clientIndex, long sequenceNumber, @NotNull RawGLX_PIXMAP gpix)
	{
		// The opcode is DestroyPixmap, not DestroyGLXPixmap, even though the operand type is the
		// same; the opcode alone tells the two request classes apart.
		super(clientIndex, OpCode.GLX, GLXOpCode.GLX_DestroyPixmap, sequenceNumber);
		this.gpix = gpix;
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		RawGLXDestroyPixmapRequest that = (RawGLXDestroyPixmapRequest) obj;

		// Two requests for the same pixmap are equal only if the superclass state also matched
		// above.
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
	public Request createRealRequest(Client client)
	{
		// Each call looks up the GLX extension again, so the variant follows the mode in effect
		// when the request is converted.
		return GLXExtension.findGLX(client.getXserver()).isDirectMode() ? new GLXDestroyPixmapRequest(client, this)
		:                                         new com.meldavex.rx.xserver.extensions.GLX.request.GLXDestroyPixmapRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
	{
		// No superclass data is traced, only the pixmap ID.
		gpix.debugString(protocolDebugBuilder);
	}
}
