/*
 * Asks for the current cursor image and name through XFixes and hands back the typed reply. The
 * builder has no fields of its own and uses only the client inherited from BuilderBase.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesGetCursorImageAndNameReply;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesGetCursorImageAndNameRequest;

/**
 * XFixes GetCursorImageAndName request. It carries no arguments, and the reply is cast to
 * RawXFixesGetCursorImageAndNameReply.
 */
public class XFixesGetCursorImageAndNameBuilder extends BuilderBase
{
	public XFixesGetCursorImageAndNameBuilder(XServerClient client)
	{
		super(client);
	}

	/**
	 * Each call builds a new request with its own sequence number before waiting on the reply.
	 */
	public RawXFixesGetCursorImageAndNameReply send()
	{		
		RawXFixesGetCursorImageAndNameRequest request = new RawXFixesGetCursorImageAndNameRequest(client.getClientIndex(), client.getNextSequenceNumber());
		return (RawXFixesGetCursorImageAndNameReply)client.sendSynchronousRequest(request);
	}
}
