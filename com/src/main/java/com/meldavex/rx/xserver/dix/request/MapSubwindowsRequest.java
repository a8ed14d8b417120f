/*
 * Maps the subwindows of a window that the client names; the window is validated first and no
 * reply is sent.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawMapSubwindowsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class MapSubwindowsRequest extends Request<RawMapSubwindowsRequest> {
    @NotNull private final WINDOW wid;

    public MapSubwindowsRequest(Client client, @NotNull RawMapSubwindowsRequest r) {
        super(client, r);

        // Only wraps the raw id; the Window is resolved in runRequest and mapSubwindows is passed
        // the requesting client.
        wid = new WINDOW(this, r.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Validate the window
        Window window = wid.validate();

        // Map sub windows if needed
        window.mapSubwindows(client);
    }
}
