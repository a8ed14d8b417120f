/*
 * Sends an XFixes DestroyRegion request for the region with the given ID, without awaiting a
 * reply.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesDestroyRegionRequest;

public class XFixesDestroyRegionBuilder extends BuilderBase
{
	private final RawREGION region;

	public XFixesDestroyRegionBuilder(XServerClient client, int regionID)
	{
		super(client);
		this.region = new RawREGION(regionID);
	}

	public void send()
	{
		// Each call builds a new request with a sequence number asked of the client at that
		// moment, so sending twice issues two destroy requests.
		RawXFixesDestroyRegionRequest request = new RawXFixesDestroyRegionRequest(client.getClientIndex(), client.getNextSequenceNumber(), region);
		client.sendRequest(request);
	}
}
