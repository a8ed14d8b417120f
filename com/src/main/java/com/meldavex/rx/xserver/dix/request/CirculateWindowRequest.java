/*
 * Circulates a window's children for a client: the raw direction is decoded into a
 * CirculateDirection, the window ID is validated, and the window performs the circulation with the
 * requesting client passed along.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawCirculateWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.windowconfig.CirculateDirection;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * The CirculateWindow request circulates the children of a window in the given direction.
 */
public class CirculateWindowRequest extends Request<RawCirculateWindowRequest> {
    @NotNull private final WINDOW wid;

    public CirculateWindowRequest(final Client client, @NotNull final RawCirculateWindowRequest r) {
        super(client, r);
        wid = new WINDOW(this, r.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The direction is decoded before the window is validated, so a request with both a bad
        // direction and a bad window reports the direction error.
        CirculateDirection dir = verifyEnum(CirculateDirection.class, raw.direction, "direction");
        Window win = wid.validate();

        win.circulateWindow(dir, client);
    }
}
