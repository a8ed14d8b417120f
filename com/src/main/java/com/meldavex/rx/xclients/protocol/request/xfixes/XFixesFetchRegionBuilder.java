/*
 * Sends an XFixes FetchRegion request for a region ID fixed at construction and returns the typed
 * reply. Each send() call takes a new sequence number from the client, so repeated calls issue
 * separate requests for the same region.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesFetchRegionReply;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesFetchRegionRequest;

/**
 * XFixes FetchRegion request. It returns the reply from sendSynchronousRequest, and any other
 * reply type throws ClassCastException at the cast.
 */
public class XFixesFetchRegionBuilder extends BuilderBase
{
	private final RawREGION region;

	public XFixesFetchRegionBuilder(XServerClient client, int regionID)
	{
		super(client);
		// The RawREGION wrapper is made once here and shared by every request this builder sends.
		this.region = new RawREGION(regionID);
	}

	public RawXFixesFetchRegionReply send()
	{
		RawXFixesFetchRegionRequest request = new RawXFixesFetchRegionRequest(client.getClientIndex(), client.getNextSequenceNumber(), region);
		return (RawXFixesFetchRegionReply)client.sendSynchronousRequest(request);
	}
}
