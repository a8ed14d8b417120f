/*
 * Serves the XcMisc XID-list request. It caps the requested count, lets the client's resource
 * manager fill an array of that size, and replies with only the IDs it reported.
 */
package com.meldavex.rx.xserver.extensions.xcmisc.request;

import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.xcmisc.RawXcMiscGetXidListReply;
import com.meldavex.rx.xserver.clientconnector.request.xcmisc.RawXcMiscGetXidListRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.bouncycastle.util.Arrays;
import org.jetbrains.annotations.NotNull;

public class XcMiscGetXidListRequest extends XcMiscExtensionRequest<RawXcMiscGetXidListRequest>
{
	public XcMiscGetXidListRequest(Client client, @NotNull RawXcMiscGetXidListRequest r)
	{
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		// Cap the number of requested IDs
		final int count = (raw.count > 0x3FFFFF ? 0x3FFFFF : raw.count);
		// A request for 5,000,000 IDs thus allocates 4,194,303 slots.
		final int[] result = new int[count];
		final int foundIDs = client.getResourceManager().getXidList(result, count);
		// getXidList returns how many slots it filled. For example, count 10 with 3 found sends a
		// 3-element copy, while a full fill sends the array without copying.
		final IRawReply reply = new RawXcMiscGetXidListReply(client.getClientIndex(), sequenceNumber, foundIDs, (foundIDs == result.length ? result : Arrays.copyOf(result, foundIDs)));
		sendReply(reply);
	}
}
