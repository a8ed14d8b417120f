/*
 * Answers the Composite version query. The client's requested version is negotiated against the
 * implemented 0.4, and the result is recorded as the client's registration for this extension. The
 * same major and minor numbers are then returned in the reply.
 */
package com.meldavex.rx.xserver.extensions.composite.request;

import com.meldavex.rx.xserver.clientconnector.reply.composite.RawCompositeQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeQueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class CompositeQueryVersionRequest extends CompositeExtensionRequest<RawCompositeQueryVersionRequest> {

    // The version of the extension implemented here, used for version negotiation.
    public static @NotNull final MajorMinor IMPLEMENTED_VERSION = new MajorMinor(0, 4);

    /**
     * Empty, so negotiate has no earlier major versions with a capped minor to take into account.
     */
    private static final @NotNull int[] MAX_MINOR_FOR_PAST_MAJORS = new int[] {};

	public CompositeQueryVersionRequest(Client client, @NotNull RawCompositeQueryVersionRequest rawRequest) {
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException {
		MajorMinor negotiatedVersion = IMPLEMENTED_VERSION.negotiate(raw.majorVersion, raw.minorVersion, MAX_MINOR_FOR_PAST_MAJORS);

		// Register the extension for the client with the negotiated version.
        client.setRegistered(getExtensionName(), negotiatedVersion);

		RawCompositeQueryVersionReply reply = new RawCompositeQueryVersionReply(
			client.getClientIndex(),
			sequenceNumber,
			negotiatedVersion.major,
			negotiatedVersion.minor);

		sendReply( reply );
	}

}
