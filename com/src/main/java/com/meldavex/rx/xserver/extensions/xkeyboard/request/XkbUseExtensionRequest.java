/*
 * Negotiates the XKB version with a client. The wanted version is compared with the implemented
 * 1.0, the resulting version is registered on the client under the extension name, and a reply
 * carries the supported flag and that version.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbUseExtensionReply;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbUseExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class XkbUseExtensionRequest extends XkbExtensionRequest<RawXkbUseExtensionRequest> {

    @NotNull private static final MajorMinor IMPLEMENTED_VERSION = new MajorMinor(1, 0);
    @NotNull private static final int[] MAX_MINOR_FOR_PAST_MAJORS = { 0 };

    public XkbUseExtensionRequest(final Client client, @NotNull final RawXkbUseExtensionRequest rawRequest) {
        super(client, rawRequest);
    }

    /**
     * {@inheritDoc}*/
    @Override
    public void runRequest() throws ErrorException {
        // Supported only when the wanted major is 1 and the wanted minor is at least 0; for
        // example, 1.2 is supported, while 2.0 and 0.9 are not.
        final boolean supported = raw.wantedMajor == IMPLEMENTED_VERSION.major && raw.wantedMinor >= IMPLEMENTED_VERSION.minor;

        // An unsupported request still gets the implemented 1.0 as its negotiated version rather
        // than the wanted one.
        final MajorMinor negotiatedVersion = (supported ? IMPLEMENTED_VERSION.negotiate(raw.wantedMajor, raw.wantedMinor, MAX_MINOR_FOR_PAST_MAJORS) : IMPLEMENTED_VERSION);

        // register the version before replying, even when the wanted version is unsupported
        client.setRegistered(getExtensionName(), negotiatedVersion);

        final RawXkbUseExtensionReply reply = new RawXkbUseExtensionReply(
                client.getClientIndex(),
                getSequenceNumber(),
                supported ? 1 : 0,
                negotiatedVersion.major,
                negotiatedVersion.minor);

        sendReply(reply);
    }
}
