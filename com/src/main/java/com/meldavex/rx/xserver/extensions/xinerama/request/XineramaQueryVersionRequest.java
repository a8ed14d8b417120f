/*
 * Handles Xinerama's version query the same way as other extensions do. The client's requested
 * version is negotiated against 1.0, and the outcome is stored on the client keyed by the name
 * "Xinerama" from the definition. The negotiated pair is then returned in the reply.
 */
package com.meldavex.rx.xserver.extensions.xinerama.request;

import com.meldavex.rx.xserver.clientconnector.reply.xinerama.RawXineramaQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xinerama.RawXineramaQueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class XineramaQueryVersionRequest extends XineramaExtensionRequest<RawXineramaQueryVersionRequest> {
    /**
     * The only version offered. A client asking for anything goes through negotiate with this as
     * the ceiling.
     */
    @NotNull public static final MajorMinor IMPLEMENTED_VERSION = new MajorMinor(1, 0);
    /**
     * Passed empty because no earlier Xinerama major is declared alongside 1.0.
     */
    @NotNull private static final int[] MAX_MINOR_FOR_PAST_MAJORS = new int[] {};


    public XineramaQueryVersionRequest(Client client, @NotNull RawXineramaQueryVersionRequest rawRequest) { super(client, rawRequest); }

    @Override
    public void runRequest() throws ErrorException {
        // Negotiate version
        final MajorMinor m = IMPLEMENTED_VERSION.negotiate(raw.major, raw.minor, MAX_MINOR_FOR_PAST_MAJORS);
        // Register the version so the client can use this extension
        client.setRegistered(getExtensionName(), m);
        // Return the reply
        final RawXineramaQueryVersionReply reply = new RawXineramaQueryVersionReply(client.getClientIndex(), sequenceNumber, m.major, m.minor);
        // Reached only when negotiation and registration both complete without throwing; an
        // ErrorException from either skips this reply.
        sendReply(reply);
    }
}
