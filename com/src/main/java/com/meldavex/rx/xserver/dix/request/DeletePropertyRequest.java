/*
 * Handles a property-deletion request. The constructor wraps the raw window id and property atom,
 * and runRequest validates both and removes the property from the window. Along the way it may
 * mark the X session to be closed, and for one predefined atom it also clears the window's
 * transient-for link.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawDeletePropertyRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class DeletePropertyRequest extends Request<RawDeletePropertyRequest> {

    @NotNull
    private final WINDOW windowID;

    @NotNull
    private final ATOM propertyID;

    public DeletePropertyRequest(Client client, @NotNull final RawDeletePropertyRequest r) {
        super(client, r);
        windowID = new WINDOW(this, r.windowID);
        propertyID = new ATOM(this, r.propertyID, Optional.NOTOPTIONAL);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The atom is checked before the window, so a request with both ids bad reports the atom
        // error, and either failure throws ErrorException before any state changes.
        Atom property = this.propertyID.validateNotOptional();
        Window window = this.windowID.validate();

        // This check only sets a server flag; the property is still deleted below.
        if (raw.isKDEShutdownRequest(client.getXserver().getGlobals().getAtomFactory())) {
            client.getXserver().setCloseXSessionArtificially(true);
        }

        window.deleteWindowProperty(property);

        // Atom 68 is the predefined WM_TRANSIENT_FOR; drop the transient-for link of a top client window
        if (property.getKey() == 68 && window.isTopClientWindow()) {
            window.setTransientForWindow(null);
        }
    }
}
