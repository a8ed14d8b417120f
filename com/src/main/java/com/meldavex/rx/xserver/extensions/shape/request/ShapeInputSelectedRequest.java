/*
 * Reports whether the requesting client has selected shape events on a window. It tests whether
 * the client is in the window's shape-client collection, which ShapeSelectInputRequest maintains,
 * and replies with that answer as an XBoolean ordinal.
 */
package com.meldavex.rx.xserver.extensions.shape.request;

import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeInputSelectedReply;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeInputSelectedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class ShapeInputSelectedRequest extends ExtensionRequest<ShapeOpCode, RawShapeInputSelectedRequest> {
    @NotNull
    private final WINDOW wid;

    public ShapeInputSelectedRequest(Client c, @NotNull RawShapeInputSelectedRequest rr) {
        super(c, rr);
        wid = new WINDOW(this, rr.windowId);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window win = wid.validate();

        // Only the window side of the bookkeeping is read; the client's own shape-window
        // collection is not consulted, so the answer depends on the two being kept in step.
        RawShapeInputSelectedReply reply = new RawShapeInputSelectedReply(
                client.getClientIndex(),
                sequenceNumber,
                XBoolean.forCondition(win.getShapeClients().contains(client)).ordinal()
        );

        sendReply(reply);
    }
}
