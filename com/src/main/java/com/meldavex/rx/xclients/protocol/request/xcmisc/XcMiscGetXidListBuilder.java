/*
 * Sends an XC-MISC GetXidList request asking for count resource IDs and blocks until the typed
 * reply comes back.
 */
package com.meldavex.rx.xclients.protocol.request.xcmisc;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.xcmisc.RawXcMiscGetXidListReply;
import com.meldavex.rx.xserver.clientconnector.request.xcmisc.RawXcMiscGetXidListRequest;

public class XcMiscGetXidListBuilder extends BuilderBase
{
	private final int count;

	public XcMiscGetXidListBuilder(XServerClient client, int count)
	{
		super(client);
		this.count = count;
	}

	public RawXcMiscGetXidListReply send()
	{
		RawXcMiscGetXidListRequest request = new RawXcMiscGetXidListRequest(client.getClientIndex(), client.getNextSequenceNumber(), count);
		// The cast expects the client to return the matching reply object; any other reply type
		// raises a ClassCastException here.
		return (RawXcMiscGetXidListReply)client.sendSynchronousRequest(request);
	}
}
