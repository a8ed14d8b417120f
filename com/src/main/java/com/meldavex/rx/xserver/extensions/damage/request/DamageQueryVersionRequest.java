/*
 * Negotiates the damage extension version with a client. The client's major and minor numbers are
 * negotiated against the implemented version 1.1, together with the past-major table. The result
 * is recorded on the client under the extension name, and a reply carrying that version is sent
 * with the request's sequence number.
 */
package com.meldavex.rx.xserver.extensions.damage.request;

import com.meldavex.rx.xserver.clientconnector.reply.damage.RawDamageQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageQueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class DamageQueryVersionRequest extends DamageExtensionRequest<RawDamageQueryVersionRequest> {
    @NotNull
    public static final MajorMinor IMPLEMENTED_VERSION = new MajorMinor(1, 1);

    @NotNull
    private static final int[] MAX_MINOR_FOR_PAST_MAJORS = {0};

    public DamageQueryVersionRequest(Client client, @NotNull RawDamageQueryVersionRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        MajorMinor negotiatedVersion = IMPLEMENTED_VERSION.negotiate(raw.majorVersion, raw.minorVersion, MAX_MINOR_FOR_PAST_MAJORS);

        // The client is registered with the negotiated version, not the one it asked for.
        client.setRegistered(getExtensionName(), negotiatedVersion);

        RawDamageQueryVersionReply reply;
        reply = new RawDamageQueryVersionReply(client.getClientIndex(),
                sequenceNumber,
                negotiatedVersion.major,
                negotiatedVersion.minor);

        sendReply(reply);
    }
}
