/*
 * Sends an XDirectAccess QueryVersion request with the version numbers given at construction and
 * returns the reply. It implements the shared query-version builder interface, so callers can
 * handle it the same way as other extensions' version queries.
 */
package com.meldavex.rx.xclients.protocol.request.xdirectaccess;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xclients.protocol.request.IQueryVersionReplyBuilder;
import com.meldavex.rx.xserver.clientconnector.reply.xDirectAccess.RawXDirectAccessQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xDirectAccess.RawXDirectAccessQueryVersionRequest;

public class XDirectAccessQueryVersionBuilder extends BuilderBase implements IQueryVersionReplyBuilder<RawXDirectAccessQueryVersionReply>
{
	private final int majorVersion;
	private final int minorVersion;
	
	public XDirectAccessQueryVersionBuilder(XServerClient client, int major, int minor)
	{
		super(client);
		this.majorVersion = major;
		this.minorVersion = minor;
	}

	@Override
	public RawXDirectAccessQueryVersionReply send()
	{
		// Both version values go out as given, and nothing here checks their range.
		RawXDirectAccessQueryVersionRequest request = new RawXDirectAccessQueryVersionRequest(client.getClientIndex(), client.getNextSequenceNumber(), majorVersion, minorVersion);
		return (RawXDirectAccessQueryVersionReply)client.sendSynchronousRequest(request);
	}
}
