/*
 * Sends an XFixes GetCursorImage request, which carries no arguments, and blocks on the client
 * until the cursor image reply arrives.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesGetCursorImageReply;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesGetCursorImageRequest;

public class XFixesGetCursorImageBuilder extends BuilderBase
{
	public XFixesGetCursorImageBuilder(XServerClient client)
	{
		super(client);
	}

	public RawXFixesGetCursorImageReply send()
	{		
		RawXFixesGetCursorImageRequest request = new RawXFixesGetCursorImageRequest(client.getClientIndex(), client.getNextSequenceNumber());
		// The cast fails with a ClassCastException if the client returns a reply of a different
		// type.
		return (RawXFixesGetCursorImageReply)client.sendSynchronousRequest(request);
	}
}
