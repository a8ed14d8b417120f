/*
 * Sends an XFixes CreateRegionFromBitmap request that asks for the region with the given ID to be
 * built from a pixmap, with no reply awaited.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionFromBitmapRequest;

public class XFixesCreateRegionFromBitmapBuilder extends BuilderBase
{
	private final RawREGION region;
	private final RawPIXMAP pixmap;
	
	public XFixesCreateRegionFromBitmapBuilder(XServerClient client, int regionID, int pixmapID)
	{
		super(client);
		this.region = new RawREGION(regionID);
		// Both IDs are only wrapped here; nothing checks that either one refers to an existing
		// resource.
		this.pixmap = new RawPIXMAP(pixmapID);
	}
		
	public void send()
	{
		RawXFixesCreateRegionFromBitmapRequest request = new RawXFixesCreateRegionFromBitmapRequest(client.getClientIndex(), client.getNextSequenceNumber(), region, pixmap);
		client.sendRequest(request);
	}
}
