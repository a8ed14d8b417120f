package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawCreateColormapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.colormap.AllocOnCreate;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;
import com.meldavex.rx.xserver.protocol.datatypes.VISUALID;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * Create a new colormap for the specified visual type on the screen of the given window, under the given
 * colormap XID.
 *
 * The specified visual type of the colormap must be supported by the window's screen.
 *
 * For static visual classes the alloc flag must be AllocNone, or X_Error with error code x_BadMatch is emitted.
 */
public class CreateColormapRequest extends Request<RawCreateColormapRequest> {

    @NotNull
    private final COLORMAP mid;
    @NotNull
    private final WINDOW wid;
    @NotNull
    private final VISUALID vid;

    public CreateColormapRequest(Client iClient, @NotNull RawCreateColormapRequest iRawRequest) {
        super(iClient, iRawRequest);

        mid = new COLORMAP(this, iRawRequest.mid);
        wid = new WINDOW(this, iRawRequest.wid);
        vid = new VISUALID(this, iRawRequest.vid);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The alloc value is checked first, so an invalid value is rejected before the ID, window
        // or visual are looked up.
        AllocOnCreate allocFlag = verifyEnum(AllocOnCreate.class, raw.alloc, "Invalid alloc value");

        assertLegalNewResource(mid.getValue());

        Window win = wid.validate();
        IScreen screen = win.getScreen();

        // The visual is resolved against the window's screen, so a visual ID from another screen
        // fails here.
        Visual vis = vid.validate(screen);

        // Static visual classes only accept AllocNone; dynamic classes may use either flag.
        if ((vis.getVisualClass().isStatic()) && (allocFlag != AllocOnCreate.AllocNone)) {
            throw new ErrorException(
               "Alloc flag must be specified as None for static visual classes", ErrorCode.BadMatch
            );
        }

        // The new colormap is created for the requesting client under the ID checked above.
        screen.getColormapManager().createColormap(vis, mid.getColormapID(), allocFlag, client, false);
    }
}
