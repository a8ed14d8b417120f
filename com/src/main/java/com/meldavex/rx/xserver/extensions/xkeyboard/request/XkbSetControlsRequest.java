/*
 * Handles the set controls request by running only the 1.0 negotiated version check. No control is
 * read or changed and no reply is sent, so a failed check is the only visible effect.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbSetControlsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class XkbSetControlsRequest extends XkbExtensionRequest<RawXkbSetControlsRequest> {

    public XkbSetControlsRequest(final Client client, @NotNull final RawXkbSetControlsRequest rawRequest) {
        super(client, rawRequest);
    }

    /**
     * {@inheritDoc}
     * @throws ErrorException*/
    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(1, 0);

    }
}
