/*
 * Serves the XcMisc XID-range request by asking the client's resource manager for a range and
 * sending back its starting XID and range value, addressed by client index and sequence number.
 * Nothing from the raw request is read.
 */
package com.meldavex.rx.xserver.extensions.xcmisc.request;

import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.xcmisc.RawXcMiscGetXidRangeReply;
import com.meldavex.rx.xserver.clientconnector.request.xcmisc.RawXcMiscGetXidRangeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class XcMiscGetXidRangeRequest extends XcMiscExtensionRequest<RawXcMiscGetXidRangeRequest>
{
	public XcMiscGetXidRangeRequest(Client client, @NotNull RawXcMiscGetXidRangeRequest r)
	{
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		ResourceManager.XidRange xidRange = client.getResourceManager().getXidRange();
		final IRawReply reply = new RawXcMiscGetXidRangeReply(client.getClientIndex(), sequenceNumber, xidRange.getXid(), xidRange.getRange());
		sendReply(reply);
	}
}
