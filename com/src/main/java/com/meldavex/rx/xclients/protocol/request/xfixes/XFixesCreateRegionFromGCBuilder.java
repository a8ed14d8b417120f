/*
 * Sends an XFixes CreateRegionFromGC request that creates the region with the given ID from a
 * graphics context named by ID; send returns without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionFromGCRequest;

public class XFixesCreateRegionFromGCBuilder extends BuilderBase
{
	private final RawREGION region;
	private final RawGCONTEXT gc;

	public XFixesCreateRegionFromGCBuilder(XServerClient client, int regionID, int gcID)
	{
		super(client);
		this.region = new RawREGION(regionID);
		// The GC ID is wrapped once as a RawGCONTEXT, so every send of this builder names the same
		// context.
		this.gc = new RawGCONTEXT(gcID);
	}
		
	public void send()
	{
		RawXFixesCreateRegionFromGCRequest request = new RawXFixesCreateRegionFromGCRequest(client.getClientIndex(), client.getNextSequenceNumber(), region, gc);
		client.sendRequest(request);
	}
}
