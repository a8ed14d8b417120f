/*
 * Sends an XFixes CreateRegion request that creates the region with the given ID from an array of
 * rectangles, without awaiting a reply.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionRequest;

public class XFixesCreateRegionBuilder extends BuilderBase
{
	private final RawREGION	region;
	private final RawRECTANGLE[] rects;

	public XFixesCreateRegionBuilder(XServerClient client, int regionID, RawRECTANGLE[] rects)
	{
		super(client);
		this.region = new RawREGION(regionID);
		// The array reference is stored as passed, so any change made to it before send shows up
		// in the request.
		this.rects = rects;
	}

	public void send()
	{
		RawXFixesCreateRegionRequest request = new RawXFixesCreateRegionRequest(client.getClientIndex(), client.getNextSequenceNumber(), region, rects);
		client.sendRequest(request);
	}
}
