/*
 * Holds a tagged GLX request with the X_GLsop_GetClipPlane opcode and one 32-bit plane argument.
 * createRealRequest hands it, together with a client, to a GLGetClipPlaneSingleCmd.
 * traceExtensionRequestData writes the base fields, a "glGetClipPlane" label and the plane in hex.
 * equals and hashCode extend the base class versions with the plane value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetClipPlaneSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetClipPlane extends RawGLXTaggedRequest
{
	/**
	 * Marked CARD32 but stored in a Java int, so values above 0x7FFFFFFF appear negative here,
	 * although tracing prints them in hex.
	 */
	@CARD32
	public final int plane;

	public RawGLsop_GetClipPlane(int clientIndex, long sequenceNumber, int tag, int plane)
	{
		super(clientIndex, GLXOpCode.X_GLsop_GetClipPlane, sequenceNumber, tag);
		this.plane = plane;
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		return new GLGetClipPlaneSingleCmd(client, this);
	}

	@Override
	public void traceExtensionRequestData(@NotNull
			ProtocolDebugBuilder protocolDebugBuilder)
	{
		// A null builder leads to an IllegalArgumentException naming protocolDebugBuilder, before
		// the base class tracing runs.
		if (protocolDebugBuilder == null) {
			$$$reportNull$$$0(0);
		}
		super.traceExtensionRequestData(protocolDebugBuilder);
		protocolDebugBuilder.label("glGetClipPlane");
		protocolDebugBuilder.hexInt("plane", plane);
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o) {
			return true;
		}
		if (o == null || (getClass() != o.getClass())) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		RawGLsop_GetClipPlane that = (RawGLsop_GetClipPlane) o;

		return (plane == that.plane);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Mixes the plane into the base hash. With a base hash of 7 and plane 2, the result is 31
		// * 7 + 2 = 219.
		result = 31 * result + plane;
		return result;
	}

	/**
	 * The index is ignored, because traceExtensionRequestData is the only caller and it always
	 * reports the same parameter.
	 */
	private static void $$$reportNull$$$0(int i)
	{
		String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[] {"protocolDebugBuilder",
				"com/meldavex/rx/xserver/clientconnector/request/GLX/renderSingle/RawGLsop_GetClipPlane",
				"traceExtensionRequestData"});
		throw new IllegalArgumentException(message);
	}
}
