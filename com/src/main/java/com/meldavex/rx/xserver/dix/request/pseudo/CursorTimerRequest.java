/*
 * Looks up a screen by its number in the screen manager and hands it the timer's serial number. No
 * reply is written to the client.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCursorTimerRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

// Passes a cursor timer event to the given screen.
public class CursorTimerRequest extends ExtensionRequest<PseudoRequestsOpCode, RawCursorTimerRequest> {
    public CursorTimerRequest(final Client client, final RawCursorTimerRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The raw screen number is used directly as the lookup key, with no range check in this
        // method.
        final IScreen screen = client.getXserver().getScreenManager().getScreens().get(raw.screenNbr);
        // The serial number is handed over unchanged, and its interpretation is left to
        // timerEvent.
        screen.timerEvent(raw.serialNumber);
    }
}
