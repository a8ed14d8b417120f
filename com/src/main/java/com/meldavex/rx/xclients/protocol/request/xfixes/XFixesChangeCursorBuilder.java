/*
 * Sends an XFixes ChangeCursor request that names a source cursor and a destination cursor by ID,
 * and does not wait for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesChangeCursorRequest;

public class XFixesChangeCursorBuilder extends BuilderBase
{
	private final RawCURSOR source;
	private final RawCURSOR destination;
		
	public XFixesChangeCursorBuilder(XServerClient client, int sourceID, int destID)
	{
		super(client);
		// Both IDs are wrapped once at construction, so repeated sends reuse the same cursor
		// values.
		source = new RawCURSOR(sourceID);
		destination = new RawCURSOR(destID);
	}
	
	public void send()
	{
		RawXFixesChangeCursorRequest request = new RawXFixesChangeCursorRequest(client.getClientIndex(), client.getNextSequenceNumber(), source, destination);
		// This uses sendRequest rather than sendSynchronousRequest, which is why send returns
		// nothing.
		client.sendRequest(request);
	}
}
