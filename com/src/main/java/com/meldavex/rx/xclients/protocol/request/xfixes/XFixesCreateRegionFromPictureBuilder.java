/*
 * Sends an XFixes CreateRegionFromPicture request that makes the region with the given ID from a
 * picture ID, without awaiting a reply.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionFromPictureRequest;

public class XFixesCreateRegionFromPictureBuilder extends BuilderBase
{
	private final RawREGION region;
	private final RawPICTURE picture;

	public XFixesCreateRegionFromPictureBuilder(XServerClient client, int regionID, int pictureID)
	{
		super(client);
		this.region = new RawREGION(regionID);
		// The picture type comes from the render datatypes package rather than the xfixes one, so
		// its wrapping follows that package's type.
		this.picture = new RawPICTURE(pictureID);
	}
		
	public void send()
	{
		RawXFixesCreateRegionFromPictureRequest request = new RawXFixesCreateRegionFromPictureRequest(client.getClientIndex(), client.getNextSequenceNumber(), region, picture);
		client.sendRequest(request);
	}
}
