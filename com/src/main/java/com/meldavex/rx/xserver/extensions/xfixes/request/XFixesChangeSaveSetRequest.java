/*
 * Handles the XFixes ChangeSaveSet request after checking the negotiated version against 1.0. The
 * window id is resolved first, and a window owned by the requesting client is refused with
 * BadMatch. Then the raw mode, target and map fields are each mapped to their enum by
 * Request.verifyEnum, and all three are passed on to the client's save set.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesChangeSaveSetRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.client.SaveSetMode;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetMapType;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetTargetType;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * XFixes ChangeSaveSet: alters the save set of the requesting client for a window owned by another client.
 */
public class XFixesChangeSaveSetRequest extends XFixesExtensionRequest<RawXFixesChangeSaveSetRequest> {
    @NotNull
    protected final WINDOW windowID;

    // ----------------------------------------------------------------------------
    public XFixesChangeSaveSetRequest(Client client, RawXFixesChangeSaveSetRequest rawRequest) {
        super(client, rawRequest);

        windowID = new WINDOW(this, raw.window);
    }

    // ----------------------------------------------------------------------------
    @Override
    public void runRequest()
            throws ErrorException {

        validateNegotiatedVersion(1, 0);

        final Window pWin = windowID.validate();

        // The ownership test comes before the enum checks, so a request naming its own window
        // reports BadMatch even if its mode is also bad.
        if (client == pWin.getClient()) {
            throw new ErrorException("Client cannot put its own window in its save set", ErrorCode.BadMatch);
        }

        final SaveSetMode mode = Request.verifyEnum(SaveSetMode.class, raw.mode, "Invalid mode");
        final SaveSetTargetType target = Request.verifyEnum(SaveSetTargetType.class, raw.target, "Invalid type");
        final SaveSetMapType map = Request.verifyEnum(SaveSetMapType.class, raw.map, "Invalid map type");
        // Nothing in the save set changes until every field has passed its check.
        client.getSaveSet().alterSaveSetForClient(pWin, mode, target, map);
    }
}
