/*
 * Handles destroying all children of a window: runRequest resolves the id through validate, which
 * throws ErrorException for a bad id, then leaves removing the subwindows to the window itself.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawDestroySubwindowsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class DestroySubwindowsRequest extends Request<RawDestroySubwindowsRequest> {

    @NotNull
    private final WINDOW wid;

    public DestroySubwindowsRequest(Client client, @NotNull final RawDestroySubwindowsRequest r) {
        super(client, r);
        wid = new WINDOW(this, r.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window pWin = wid.validate();
        pWin.destroySubwindows();
    }
}
