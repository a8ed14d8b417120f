/*
 * Answers a Render version query. It settles a version from the client's requested major and minor
 * against the version built here, records that version on the client under the extension's name,
 * and replies with it.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderQueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class RenderQueryVersionRequest extends RenderExtensionRequest<RawRenderQueryVersionRequest> {
    @NotNull
    public static final MajorMinor IMPLEMENTED_VERSION = new MajorMinor(0, 10);

   /**
    * An empty table of highest minors for earlier majors, passed unchanged to the negotiation.
    */
   @NotNull
    private static final int[] MAX_MINOR_FOR_PAST_MAJORS = {};

    public RenderQueryVersionRequest(Client client, @NotNull final RawRenderQueryVersionRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        MajorMinor negotiatedVersion = IMPLEMENTED_VERSION.negotiate(raw.major, raw.minor, MAX_MINOR_FOR_PAST_MAJORS);
        // The version is recorded before the reply is sent, so the client's stored version and the
        // replied numbers come from the same object.
        client.setRegistered(getExtensionName(), negotiatedVersion);

        RawRenderQueryVersionReply reply = new RawRenderQueryVersionReply(client.getClientIndex(), sequenceNumber, negotiatedVersion.major, negotiatedVersion.minor);
        sendReply(reply);
    }
}
