/*
 * Handles the XFixes CreatePointerBarrier request after checking the negotiated version against
 * 5.0. The new barrier id is checked as a legal new resource, the window id gives the screen, and
 * a Barrier is built from the direction and the two end points. An invalid barrier raises BadValue
 * carrying the barrier id. A valid one is registered both as a client resource of the barrier type
 * and in the screen's barrier list.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreatePointerBarrierRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.BarrierID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.BARRIER;
import com.meldavex.rx.xserver.extensions.xfixes.structures.Barrier;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class XFixesCreatePointerBarrierRequest extends XFixesExtensionRequest<RawXFixesCreatePointerBarrierRequest> {
    @NotNull
    protected final BARRIER barrierID;
    @NotNull
    protected final WINDOW windowID;

    // ----------------------------------------------------------------------------
    public XFixesCreatePointerBarrierRequest(Client client, RawXFixesCreatePointerBarrierRequest rawRequest) {
        super(client, rawRequest);

        barrierID = new BARRIER(this, raw.barrier);
        windowID = new WINDOW(this, raw.window);
    }

    // ----------------------------------------------------------------------------
    @Override
    public void runRequest()
            throws ErrorException {

        validateNegotiatedVersion(5, 0);

        // The new id is checked before the window, so a bad id is reported even when the window is
        // also bad.
        BarrierID vBarrierID = barrierID.validateNewID();
        final Window pWin = windowID.validate();
        final IScreen screen = pWin.getScreen();

        @NotNull Barrier barrier = new Barrier(screen, raw.barrierDirection, raw.x1, raw.y1, raw.x2, raw.y2);
        if (!barrier.isValid()) {
            final ErrorException exception = new ErrorException("Barrier is invalid", ErrorCode.BadValue, vBarrierID.value());
            throw exception;
        }

        // Registration happens only after isValid passes, so a rejected barrier is never added to
        // the client or the screen.
        final ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        client.addResource(new Resource(client, vBarrierID, rtm.rtBarrier, barrier));
        screen.getScreenBarriers().addBarrier(barrier);
    }
}
