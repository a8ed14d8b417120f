package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawClearAreaRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * The ClearArea request clears a rectangle of a window to its background, optionally generating exposures.
 * <p>
 * An InputOnly window results in a Match error.
 */
public class ClearAreaRequest extends Request<RawClearAreaRequest> {
    @NotNull private final WINDOW wid;

    public ClearAreaRequest(final Client client, @NotNull final RawClearAreaRequest r) {
        super(client, r);
        wid = new WINDOW(this, r.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The exposures byte must be a valid boolean, and this check runs before the window
        // lookup, so its error comes first.
        boolean exposures = isValidBoolean((byte) raw.exposures);
        Window pWin = wid.validate();


        // Input-only windows have no background to clear, so they are rejected with a Match error.
        if (!pWin.isIOWindow())
            throw new ErrorException("Window is input-only", ErrorCode.BadMatch);

        pWin.getScreen().clearToBackground(pWin, raw.x, raw.y, raw.w, raw.h, exposures);
    }
}
