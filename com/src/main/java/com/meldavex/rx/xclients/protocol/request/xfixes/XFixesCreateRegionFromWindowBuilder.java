/*
 * Sends an XFixes CreateRegionFromWindow request that makes the region with the given ID from a
 * window, passing kind through as a raw int; no reply is awaited.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionFromWindowRequest;

public class XFixesCreateRegionFromWindowBuilder extends BuilderBase
{

	private final RawREGION region;
	private final RawWINDOW window;
	private final int kind;

	public XFixesCreateRegionFromWindowBuilder(XServerClient client, int regionID, int windowID, int kind)
	{
		super(client);
		this.region = new RawREGION(regionID);
		this.window = new RawWINDOW(windowID);
		// The kind value is not checked here, so any int reaches the request exactly as given.
		this.kind = kind;
	}

	public void send()
	{
		RawXFixesCreateRegionFromWindowRequest request = new RawXFixesCreateRegionFromWindowRequest(client.getClientIndex(), client.getNextSequenceNumber(), region, window, kind);
		client.sendRequest(request);
	}
}
