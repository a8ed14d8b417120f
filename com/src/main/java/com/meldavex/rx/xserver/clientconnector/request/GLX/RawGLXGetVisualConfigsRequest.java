/*
 * Holds a decoded GLX GetVisualConfigs request that carries only a screen number. It is marked as
 * a query, converted by GLX mode into the direct-mode or the other request class, and traced as
 * that screen number.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.requestdirect.GLXGetVisualConfigsRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLXGetVisualConfigsRequest extends RawGLXScreenRequest
{
	public RawGLXGetVisualConfigsRequest(int clientIndex, long sequenceNumber, int screen)
	{
		// As with GetFBConfigs, the screen is the only operand and lives in the superclass.
		super(clientIndex, GLXOpCode.GLX_GetVisualConfigs, sequenceNumber,screen);
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		return GLXExtension.findGLX(client.getXserver()).isDirectMode() ? new GLXGetVisualConfigsRequest(client, this)
		:                                         new com.meldavex.rx.xserver.extensions.GLX.request.GLXGetVisualConfigsRequest(client, this);
	}
	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		// The superclass method is not called; the inherited screen field is written directly as a
		// decimal labelled "screen".
		protocolDebugBuilder.decimal("screen", screen);
	}
	@Override
	public boolean isQuery()
	{
		return true;
	}
}
