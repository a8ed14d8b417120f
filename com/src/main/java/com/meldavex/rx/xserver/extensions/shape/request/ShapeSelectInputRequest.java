/*
 * Turns shape-event selection on or off for one client and window by updating two collections in
 * step: the client's shape windows and the window's shape clients.
 */
package com.meldavex.rx.xserver.extensions.shape.request;

import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeSelectInputRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.BOOL;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class ShapeSelectInputRequest extends ExtensionRequest<ShapeOpCode, RawShapeSelectInputRequest> {
    @NotNull
    private final WINDOW wid;
    @NotNull
    private final BOOL enable;

    public ShapeSelectInputRequest(Client c, @NotNull RawShapeSelectInputRequest rr) {
        super(c, rr);
        this.wid = new WINDOW(this, rr.windowId);
        this.enable = new BOOL(this, rr.enable);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window win = wid.validate();
        boolean vEnable = enable.validate();

        if (vEnable) {
            // The contains test on the client side guards both adds, so enabling twice does not
            // add the pair again; this relies on the two collections agreeing.
            if (!this.client.getShapeWindows().contains(win)) {
                this.client.getShapeWindows().add(win);
                win.getShapeClients().add(this.client);
            }
        }
        else {
            // Disabling removes from both sides unconditionally; removing a pair that was never
            // selected leaves both collections unchanged.
            this.client.getShapeWindows().remove(win);
            win.getShapeClients().remove(this.client);
        }
    }
}
