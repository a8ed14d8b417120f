/*
 * Answers a client's generic-event version query. It negotiates a version from the client's
 * requested major and minor against the implemented 1.0, records the result on the client under
 * this extension's name, then replies with the negotiated major and minor.
 */
package com.meldavex.rx.xserver.extensions.xge.request;

import com.meldavex.rx.xserver.clientconnector.reply.xge.RawGEQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xge.RawGEQueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class GEQueryVersionRequest extends XGenericEventExtensionRequest<RawGEQueryVersionRequest> {
    @NotNull public static final MajorMinor IMPLEMENTED_VERSION = new MajorMinor(1, 0);
    /**
     * An empty table is what negotiate receives for past majors here, alongside the implemented
     * 1.0.
     */
    @NotNull private static final int[] MAX_MINOR_FOR_PAST_MAJORS = new int[] {};


    public GEQueryVersionRequest(Client client, @NotNull RawGEQueryVersionRequest rawRequest) { super(client, rawRequest); }

    @Override
    public void runRequest() throws ErrorException {
        // Negotiate version
        final MajorMinor m = IMPLEMENTED_VERSION.negotiate(raw.major, raw.minor, MAX_MINOR_FOR_PAST_MAJORS);
        // Register the version so the client can use this extension
        client.setRegistered(getExtensionName(), m);
        // Return the reply
        final RawGEQueryVersionReply reply = new RawGEQueryVersionReply(client.getClientIndex(), sequenceNumber, m.major, m.minor);
        // The reply goes out only after registration, so if negotiate throws ErrorException the
        // client is neither registered nor sent this reply.
        sendReply(reply);
    }
}
