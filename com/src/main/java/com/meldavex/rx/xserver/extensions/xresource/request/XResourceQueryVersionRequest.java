/*
 * Handles the XResource QueryVersion request by negotiating a version from the client's major and
 * minor against the implemented one. It then records that version on the client under the
 * extension name and replies with it.
 */
package com.meldavex.rx.xserver.extensions.xresource.request;

import com.meldavex.rx.xserver.clientconnector.reply.xresource.RawXResourceQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xresource.RawXResourceQueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

/**
 * The request for a XResource queryVersion Request
 */
public class XResourceQueryVersionRequest extends XResourceExtensionRequest<RawXResourceQueryVersionRequest>
{	
	@NotNull	public final static MajorMinor IMPLEMENTED_VERSION= new MajorMinor(1, 0);
	/**
	 * Empty, so negotiation is given no earlier major versions with their highest minors.
	 */
	@NotNull	private final static int[]		  MAX_MINOR_FOR_PAST_MAJORS= {};
	
	/**
	 * The constructor
	 * @param client The client making the request
	 * @param rawRequest The raw XResource QueryVersion request
	 */
	public XResourceQueryVersionRequest(final Client client, final @NotNull RawXResourceQueryVersionRequest rawRequest)
	{
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		final MajorMinor negotiatedVersion= IMPLEMENTED_VERSION.negotiate(raw.major, raw.minor, MAX_MINOR_FOR_PAST_MAJORS);
		
		// Recorded before the reply is sent, so the client is registered for this extension at the
		// negotiated version by the time it sees the answer.
		client.setRegistered(getExtensionName(), negotiatedVersion);
		
		final RawXResourceQueryVersionReply reply=
			new RawXResourceQueryVersionReply(client.getClientIndex(), sequenceNumber,
										 negotiatedVersion.major, negotiatedVersion.minor
										);
		sendReply(reply);
	}
}
