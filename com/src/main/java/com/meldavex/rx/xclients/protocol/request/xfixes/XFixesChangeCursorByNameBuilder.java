/*
 * Sends an XFixes ChangeCursorByName request that pairs a source cursor ID with a destination
 * given by name, and does not wait for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesChangeCursorByNameRequest;

public class XFixesChangeCursorByNameBuilder extends BuilderBase
{
	private final RawCURSOR source;
	private final String destination;

	public XFixesChangeCursorByNameBuilder(XServerClient client, int sourceID, String destination)
	{
		super(client);
		source = new RawCURSOR(sourceID);
		this.destination = destination;
	}

	public void send()
	{
		// The name length comes from String.length, counted in UTF-16 chars at send time; a null
		// name fails here with a NullPointerException, not at construction.
		RawXFixesChangeCursorByNameRequest request = new RawXFixesChangeCursorByNameRequest(client.getClientIndex(), client.getNextSequenceNumber(), source,
				destination.length(), destination);
		client.sendRequest(request);
	}
};
