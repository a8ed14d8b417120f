/*
 * Handles the latch and lock state request by running only the 1.0 negotiated version check. The
 * request fields are not read, the keyboard state is not touched and no reply is sent.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbLatchLockStateRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class XkbLatchLockStateRequest extends XkbExtensionRequest<RawXkbLatchLockStateRequest> {

    public XkbLatchLockStateRequest(final Client client, @NotNull final RawXkbLatchLockStateRequest rawRequest) {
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
