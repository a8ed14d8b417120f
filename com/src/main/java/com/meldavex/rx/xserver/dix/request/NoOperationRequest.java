/*
 * Accepts a no-operation request and returns at once, with no reply and no change of state.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.request.RawNoOperationRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class NoOperationRequest extends SessionRequest<RawNoOperationRequest> {

    public NoOperationRequest(final SessionClient client, @NotNull final RawNoOperationRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Do nothing
    }
}
