/*
 * Handles the XDirectAccess QueryVersion request by building a reply for the requesting client and
 * its sequence number and sending it at once. The reply values are constants, so nothing from the
 * raw request is read.
 */
package com.meldavex.rx.xserver.extensions.xDirectAccess.request;

import com.meldavex.rx.xserver.clientconnector.reply.xDirectAccess.RawXDirectAccessQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xDirectAccess.RawXDirectAccessQueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xDirectAccess.protocol.XDirectAccessOpCode;

import org.jetbrains.annotations.NotNull;

public class XDirectAccessQueryVersionRequest extends ExtensionRequest<XDirectAccessOpCode, RawXDirectAccessQueryVersionRequest>
{
	public XDirectAccessQueryVersionRequest(Client client, @NotNull RawXDirectAccessQueryVersionRequest rr)
	{
		super(client, rr);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		// Client index and sequence number route the reply; the two trailing values are fixed.
		final RawXDirectAccessQueryVersionReply reply = new RawXDirectAccessQueryVersionReply(client.getClientIndex(), sequenceNumber, 1, 6);
		sendReply(reply);
	}
}
