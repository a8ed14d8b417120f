/*
 * Builds an XC-MISC GetVersion request that carries the client's requested major and minor
 * version, sends it synchronously and returns the server's typed reply.
 */
package com.meldavex.rx.xclients.protocol.request.xcmisc;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xclients.protocol.request.IQueryVersionReplyBuilder;
import com.meldavex.rx.xserver.clientconnector.reply.xcmisc.RawXcMiscGetVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xcmisc.RawXcMiscGetVersionRequest;

public class XcMiscGetVersionBuilder extends BuilderBase implements IQueryVersionReplyBuilder<RawXcMiscGetVersionReply>
{
	private final int major;
	private final int minor;

	public XcMiscGetVersionBuilder(XServerClient client, int major, int minor)
	{
		super(client);
		this.major = major;
		this.minor = minor;
	}

	@Override
	public RawXcMiscGetVersionReply send()
	{
		// The request gets the client's index and a sequence number asked of the client each time
		// send runs, not when the builder is made.
		RawXcMiscGetVersionRequest request = new RawXcMiscGetVersionRequest(client.getClientIndex(), client.getNextSequenceNumber(), major, minor);
		return (RawXcMiscGetVersionReply)client.sendSynchronousRequest(request);
	}
}
