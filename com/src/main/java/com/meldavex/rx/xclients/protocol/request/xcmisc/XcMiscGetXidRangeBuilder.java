/*
 * Sends an XC-MISC GetXidRange request, which takes no arguments, and returns the reply
 * synchronously.
 */
package com.meldavex.rx.xclients.protocol.request.xcmisc;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.xcmisc.RawXcMiscGetXidRangeReply;
import com.meldavex.rx.xserver.clientconnector.request.xcmisc.RawXcMiscGetXidRangeRequest;

public class XcMiscGetXidRangeBuilder extends BuilderBase
{

	public XcMiscGetXidRangeBuilder(XServerClient client)
	{
		super(client);
	}

	public RawXcMiscGetXidRangeReply send()
	{
		// Only the client index and a sequence number asked of the client on every call go into
		// the request, so each send builds a new request.
		RawXcMiscGetXidRangeRequest request = new RawXcMiscGetXidRangeRequest(client.getClientIndex(), client.getNextSequenceNumber());		
		return (RawXcMiscGetXidRangeReply)client.sendSynchronousRequest(request);
	}
}
