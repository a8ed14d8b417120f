/*
 * Handles XFixes QueryVersion by negotiating between the version the client asks for and the
 * highest one implemented. It records the result on the client and replies with it. This is the
 * only request here that runs without a validateNegotiatedVersion check.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesQueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class XFixesQueryVersionRequest extends XFixesExtensionRequest<RawXFixesQueryVersionRequest> {

	/**
	 * Version 5.0 is the highest this server reports.
	 */
	@NotNull public static final MajorMinor IMPLEMENTED_VERSION = new MajorMinor(5,0);
	
	/**
	 * Holds one entry for each earlier major version, 0 through 4, and each gives 0 as the highest
	 * minor version supported.
	 */
	@NotNull private final static int[] MAX_MINOR_FOR_PAST_MAJORS = new int[] { 0,0,0,0,0 };
	
	public XFixesQueryVersionRequest(Client client, @NotNull RawXFixesQueryVersionRequest rawRequest) {
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException {
		MajorMinor negotiatedVersion = IMPLEMENTED_VERSION.negotiate(
					raw.majorVersion,
					raw.minorVersion,
					MAX_MINOR_FOR_PAST_MAJORS);
		
		// Stores the negotiated version under the extension name for this client. The other XFixes
		// requests here check a minimum version through validateNegotiatedVersion.
		client.setRegistered(getExtensionName(), negotiatedVersion);
		
		RawXFixesQueryVersionReply reply = new RawXFixesQueryVersionReply(
				client.getClientIndex(),
				sequenceNumber,
				negotiatedVersion.major,
				negotiatedVersion.minor);
		
		sendReply(reply);
	}
}
