/*
 * Handles destroying a window by freeing its resource id.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawDestroyWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class DestroyWindowRequest extends Request<RawDestroyWindowRequest> {

    @NotNull
    private final WINDOW wid;

    public DestroyWindowRequest(Client client, @NotNull final RawDestroyWindowRequest r) {
        super(client, r);
        wid = new WINDOW(this, r.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window pWin = wid.validate();
        // Root windows and the composite overlay window are skipped silently, so the request still
        // succeeds without an error. The id is freed through the window's owning client, not the
        // requesting client.
        if (!pWin.isRoot() && !pWin.isCompositeOverlayWindow()) {
            pWin.getClient().freeResource(wid.getWindowID());
        }
    }
}
