/*
 * Holds a decoded GLX GetFBConfigs request, which carries only a screen number. It is marked as a
 * query and converted into the direct-mode or the other request class, based on the server's GLX
 * mode. Tracing, equals and hashCode all come unchanged from RawGLXScreenRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.requestdirect.GLXGetFBConfigsRequest;

import org.jetbrains.annotations.NotNull;

public class RawGLXGetFBConfigsRequest extends RawGLXScreenRequest
{
	public RawGLXGetFBConfigsRequest(int clientIndex, long sequenceNumber, int screen)
	{
		// The screen is the only operand, and it is kept by the superclass.
		super(clientIndex,GLXOpCode.GLX_GetFBConfigs, sequenceNumber,screen);
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		// Both variants read the screen from this object.
		return GLXExtension.findGLX(client.getXserver()).isDirectMode() ? new GLXGetFBConfigsRequest(client, this)
		:                                         new com.meldavex.rx.xserver.extensions.GLX.request.GLXGetFBConfigsRequest(client, this);
	}

	@Override
	public boolean isQuery()
	{
		return true;
	}
}
