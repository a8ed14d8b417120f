/*
 * Sends an XFixes CopyRegion request that names a source region and a destination region by ID,
 * without awaiting a reply.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCopyRegionRequest;

public class XFixesCopyRegionBuilder extends BuilderBase
{
	private final RawREGION source;
	private final RawREGION destination;
	
	public XFixesCopyRegionBuilder(XServerClient client, int sourceID, int destinationID)
	{
		super(client);
		// Only the IDs are kept; the builder holds no region contents.
		this.source = new RawREGION(sourceID);
		this.destination = new RawREGION(destinationID);
	}

	public void send()
	{
		// The source comes before the destination in the request arguments, the same order as in
		// the constructor.
		RawXFixesCopyRegionRequest request = new RawXFixesCopyRegionRequest(client.getClientIndex(), client.getNextSequenceNumber(), source, destination);
		client.sendRequest(request);
	}
}
