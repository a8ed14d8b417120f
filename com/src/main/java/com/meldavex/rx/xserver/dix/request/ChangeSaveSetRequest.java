package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawChangeSaveSetRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.client.SaveSetMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetMapType;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetTargetType;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * The ChangeSaveSet request updates a client's save set.
 * <p>
 * A client cannot put one of its own windows into its save set; that results in a Match error.
 */
public class ChangeSaveSetRequest extends Request<RawChangeSaveSetRequest> {
    private final int modeVal;
    @NotNull private final WINDOW windowID;

    public ChangeSaveSetRequest(final Client client, @NotNull final RawChangeSaveSetRequest r) {
        super(client, r);
        modeVal = r.modeVal;
        windowID = new WINDOW(this, r.windowID);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The mode is checked before the window, so an invalid mode is reported even when the
        // window ID is also bad.
        SaveSetMode mode = verifyEnum(SaveSetMode.class, modeVal, "Invalid mode");
        Window pWin = windowID.validate();

        // Ownership is compared by identity; only windows created by another client may enter this
        // client's save set.
        if (client == pWin.getClient())
            //TODO check regular client behavior
            throw new ErrorException("Client cannot put its own window in its save set", ErrorCode.BadMatch);

        // The core request always uses the Nearest target and Map type; only the mode comes from
        // the client.
        client.getSaveSet().alterSaveSetForClient(pWin, mode, SaveSetTargetType.Nearest, SaveSetMapType.Map);
    }
}
