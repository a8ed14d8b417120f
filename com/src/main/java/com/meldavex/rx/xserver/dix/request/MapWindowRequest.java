/*
 * Maps a window that the client names, once it is validated; a request for a root window does
 * nothing and sends no reply.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawMapWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class MapWindowRequest extends Request<RawMapWindowRequest> {
    @NotNull private final WINDOW wid;

    public MapWindowRequest(Client client, @NotNull RawMapWindowRequest r) {
        super(client, r);

        wid = new WINDOW(this, r.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Validate the window
        Window window = wid.validate();

        // Map this window if needed
        if (!window.isRoot()) {
            // Reached only for non-root windows; the requesting client is passed along to
            // mapWindow.
            window.mapWindow(client);
        }
    }
}
