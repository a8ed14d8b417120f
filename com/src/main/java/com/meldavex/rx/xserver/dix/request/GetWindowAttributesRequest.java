/*
 * Validates the window id, then packs its attributes into one reply. Enum fields are sent as their
 * ordinals, and each event registration set is collapsed to a core-protocol bit mask by coreMask.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawGetWindowAttributesReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetWindowAttributesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * Replies with a window's attributes, its event masks and its map state.
 */
public class GetWindowAttributesRequest extends Request<RawGetWindowAttributesRequest> {

    @NotNull private final WINDOW wid;

    public GetWindowAttributesRequest(Client client, @NotNull RawGetWindowAttributesRequest raw) {
        super(client, raw);
        wid = new WINDOW(this, raw.wid);
    }

    private static int coreMask(@NotNull IWindowEventRegistrations registrations) {
        // Only the core registrations are converted; any others held in the same object do not
        // reach this reply.
        return Enumerations.mask(registrations.getCore());
    }

    @Override
    public void runRequest() throws ErrorException {
        Window pWin = wid.validate();

        // A window without a colormap reports 0, which is None.
        Colormap colormap = pWin.getColormap();
        // The event mask of all clients is the owner's selection plus everyone else's.
        int allEventMask = coreMask(pWin.getEventMask()) | coreMask(pWin.getOtherEventMask());

        // Enum values go out by ordinal, so each enum's declaration order must match the
        // protocol's numbering; reordering constants changes what clients read. The
        // your-event-mask field is the requesting client's own registrations, unlike allEventMask.
        sendReply(new RawGetWindowAttributesReply(client.getClientIndex(), raw.sequenceNumber,
                (byte) pWin.getBackingStore().ordinal(),
                pWin.getVisual().getXID().value(),
                pWin.getWindowClass().ordinal(),
                (byte) pWin.getBitGravity().ordinal(),
                (byte) pWin.getWinGravity().ordinal(),
                pWin.getBackingPlanes(),
                pWin.getBackingPixel(),
                pWin.isSaveUnder() ? 1 : 0,
                pWin.getColormapInstalled().ordinal(),
                pWin.getMappedState().ordinal(),
                pWin.isOverrideRedirect() ? 1 : 0,
                colormap == null ? 0 : colormap.getXID().value(),
                allEventMask,
                coreMask(pWin.eventMaskForClient(client)),
                coreMask(pWin.getDontPropagateMask())));
    }
}
