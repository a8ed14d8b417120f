/*
 * Forces the server's screen saver into a given state.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawForceScreenSaverRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.ScreenSaver;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverForceState;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class ForceScreenSaverRequest extends Request<RawForceScreenSaverRequest> {

    public ForceScreenSaverRequest(Client client, @NotNull final RawForceScreenSaverRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        // A raw mode that is not a known ScreenSaverForceState throws ErrorException with "Invalid
        // mode", and the screen saver is left untouched.
        ScreenSaverForceState state = verifyEnum(ScreenSaverForceState.class, raw.mode, "Invalid mode");
        ScreenSaver saver = client.getXserver().getScreenSaver();
        saver.setState(state);
    }
}
