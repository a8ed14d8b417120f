/*
 * Answers the XcMisc version query by negotiating the client's requested major and minor against
 * the implemented 1.1. It records the result on the client under the extension name, then replies
 * with the negotiated pair.
 */
package com.meldavex.rx.xserver.extensions.xcmisc.request;

import com.meldavex.rx.xserver.clientconnector.reply.xcmisc.RawXcMiscGetVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xcmisc.RawXcMiscGetVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class XcMiscGetVersionRequest extends XcMiscExtensionRequest<RawXcMiscGetVersionRequest>
{
	@NotNull
	public static final MajorMinor IMPLEMENTED_VERSION = new MajorMinor(1, 1);

	/**
	 * Empty, so negotiation has no table of older majors to consult.
	 */
	@NotNull
	private static final int[] MAX_MINOR_FOR_PAST_MAJORS = new int[]{};

	public XcMiscGetVersionRequest(Client client, @NotNull RawXcMiscGetVersionRequest rawRequest)
	{
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		final MajorMinor negotiatedVersion = IMPLEMENTED_VERSION.negotiate(raw.major, raw.minor, MAX_MINOR_FOR_PAST_MAJORS);

		// Registration comes before the reply, so the client is already marked when the reply is
		// sent.
		client.setRegistered(getExtensionName(), negotiatedVersion);

		final RawXcMiscGetVersionReply reply = new RawXcMiscGetVersionReply(client.getClientIndex(), sequenceNumber, negotiatedVersion.major, negotiatedVersion.minor);

		sendReply(reply);
	}
}
