/*
 * Applies a client's window attribute changes to one window. The window is validated and its
 * class, depth, parent, visual and screen number are handed to the attributes before the
 * attributes are validated. Only when the event mask is among the changed attributes, the
 * requested events that at most one client may select are checked against the window owner's mask
 * and then each other client's mask, and a conflict ends the request with an Access error. Only
 * once every check passes are the attributes applied through changeWindowAttributes.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawChangeWindowAttributesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.InputClient;
import com.meldavex.rx.xserver.dix.window.WindowChangeAttributes;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW_ATTRIBUTES;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The ChangeWindowAttributes request changes the attributes of a window.
 * <p>
 * If the event mask is changed and some other client has already selected one of the events that at most
 * one client may select, there is an Access error.
 */
public class ChangeWindowAttributesRequest extends Request<RawChangeWindowAttributesRequest> {
    @NotNull private final WINDOW wid;
    @NotNull private final WINDOW_ATTRIBUTES attributes;

    public ChangeWindowAttributesRequest(final Client client, @NotNull final RawChangeWindowAttributesRequest r) {
        super(client, r);
        wid = new WINDOW(this, r.wid);
        attributes = new WINDOW_ATTRIBUTES(this, r.attributes);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window pWin = wid.validate();

        // The window's properties are set on the attributes before validate() runs, so this call
        // must stay ahead of it.
        attributes.setWindowInfo(pWin.getWindowClass(), pWin.getDepth(), pWin.getParent(), pWin.getVisual(), pWin.getScreen().getMyNum());

        attributes.validate();

        // The exclusivity check runs only when the event mask itself changes; a request changing
        // other attributes never triggers an Access error here.
        if (attributes.getAttrSet().contains(WindowChangeAttributes.CWEventMask))
            validateSingleClientEvents(pWin, attributes.getEventMask());

        pWin.changeWindowAttributes(client, attributes);
    }

    /**
     * There can be only at most one client that has selected for certain event masks
     */
    private void validateSingleClientEvents(@NotNull final Window window, final Set<Event> mask) throws ErrorException {
        Set<Event> oneClientSubset = Enumerations.copyOf(mask, Event.class);
        // Keep only the requested events that at most one client may select; if none remain,
        // neither containsAny test below can match and the method returns without error.
        oneClientSubset.retainAll(Event.AT_MOST_ONE_CLIENT);

        // The window owner holding one of these events blocks every other client, but the owner
        // may select them again on its own window.
        if (Enumerations.containsAny(oneClientSubset, window.getEventMask().getCore()))
            if (client != window.getClient()) {
                throwAtMostOneError(window, oneClientSubset);
            }

        // The combined mask of the other clients acts as a quick filter; each other client is then
        // checked in turn, and the requester's own entry is skipped through isSameClient.
        if (Enumerations.containsAny(oneClientSubset, window.getOtherEventMask().getCore()))
            for (InputClient others : window.getOtherClients()) {
                if (Enumerations.containsAny(oneClientSubset, others.getMask().getCore()))
                    if (!client.isSameClient(others))
                        throwAtMostOneError(window, oneClientSubset);
            }
    }

    private void throwAtMostOneError(@NotNull final Window window, @NotNull final Set<Event> oneClientSubset) throws ErrorException {
        // A denied SubstructureRedirect selection is logged with a configuration hint when the
        // settings report a remote window manager as applicable, then the same Access error is
        // thrown, carrying the window's XID as the bad value.
        if (oneClientSubset.contains(Event.SubstructureRedirect) && window.getServer().getSettings().isRWMApplicable(window.getServer().getSettings()))
            logger.info("A remote window manager is being denied.  " +
                    "To enable a remote window manager, configure the X Session for Windowing > 'Show clients on X " +
                    "terminal desktop'.");

        throw new ErrorException("A requested event can have at most one client listening, and another client is already registered",
                ErrorCode.BadAccess, window.getXID().value());
    }
}
