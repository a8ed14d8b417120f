/*
 * Moves ownership of a selection atom to a window. The constructor wraps the raw ids. runRequest
 * validates the timestamp, window and atom, then drops the request if its time is later than the
 * server's current time or earlier than the selection's last change. It also drops a repeat with
 * the same client, window and time. When a different client takes an owned selection, the previous
 * owner's client receives a SelectionClear before the manager records the new owner. If the
 * selection is the one tied to the clipboard, it is then copied to the clipboard.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowNone;
import com.meldavex.rx.xserver.clientconnector.request.RawSetSelectionOwnerRequest;
import com.meldavex.rx.xserver.ddx.ClipboardManager;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.selection.Selection;
import com.meldavex.rx.xserver.dix.selection.SelectionManager;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.SelectionClearEvent;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOWEnum;

import org.jetbrains.annotations.NotNull;

public class SetSelectionOwnerRequest extends Request<RawSetSelectionOwnerRequest> {

    /**
     * Typed with RawWindowNone, so the owner id may name None as well as a window.
     */
    @NotNull private final WINDOWEnum<RawWindowNone> ownerWindowID;
    @NotNull private final ATOM selectionAtomID;
    @NotNull private final TIMESTAMP currentTimeValue;

    public SetSelectionOwnerRequest(Client client, @NotNull RawSetSelectionOwnerRequest raw) {
        super(client, raw);
        // raw is NotNull
        ownerWindowID = new WINDOWEnum<>(this, raw.ownerWindowID, RawWindowNone.class);
        selectionAtomID = new ATOM(this, raw.selectionAtomID, Optional.NOTOPTIONAL);
        currentTimeValue = new TIMESTAMP(this, raw.currentTimeValue);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Validation order is time, window, atom; any of them throwing stops the request before
        // state changes.
        TimeStamp currentTimeVersusTheAtom = currentTimeValue.validate();
        Window proposedFutureOwner = ownerWindowID.validateGetWindow();
        Atom selectionAtom = selectionAtomID.validateNotOptional();

        // a timestamp later than the server's current time is ignored
        if (currentTimeVersusTheAtom.compareRelativeTo(client.getXserver().getGlobals().getCurrentTime()) == 1) {
            return;
        }
        // This check runs before the ownership tests, so the session-close flag is set even when
        // the request is later ignored by the time rules.
        if (raw.isAIXCDEShutdownRequest(client.getXserver().getGlobals().getAtomFactory()))
                client.getXserver().setCloseXSessionArtificially(true);

        SelectionManager selectionManager = client.getXserver().getGlobals().getSelectionManager();
        Selection currentOwnerData = selectionManager.findSelection(selectionAtom);
        if (currentOwnerData != null) {
            // A result of -1 means the request's time is earlier than the selection's last change,
            // so the request is ignored; 0 means equal and matters only for the repeat check
            // below.
            int timeRestriction = currentTimeVersusTheAtom.compareRelativeTo(currentOwnerData.getLastTimeChanged());
            // Compares the current owner's client with the client that Selection.owningClient
            // derives for the proposed window and the requester.
            boolean requestingEqualsCurrentOwnerClient = currentOwnerData.getClient() == Selection.owningClient(proposedFutureOwner, client);
            if (timeRestriction == -1) {
                return;
            }
            // Same client, same window and same time make the request a no-op, so neither a clear
            // event nor an update happens.
            if (requestingEqualsCurrentOwnerClient && currentOwnerData.getWindow() == proposedFutureOwner && timeRestriction == 0) {
                return;
            }
            if (currentOwnerData.isOwned()) {
                // A clear is sent only when the selection is owned and the owning client changes;
                // the same client moving it to another of its windows gets no event.
                if (!requestingEqualsCurrentOwnerClient) {
                    // owner changes client: tell the previous owner it lost the selection
                    SelectionClearEvent selectionClear = new SelectionClearEvent(currentTimeVersusTheAtom.getTimestamp(),
                            currentOwnerData.getWindow().getXID(),
                            currentOwnerData.getSelectionAtom());

                    EventDeliveryData delivery = new EventDeliveryData(selectionClear);
                    // Delivered directly to the previous owner's client with NO_REGISTRATIONS
                    // rather than through a window's event registrations.
                    currentOwnerData.getClient().tryClientEvents(delivery,
                            WindowEventRegistrations.NO_REGISTRATIONS,
                            null);
                }
            }
        }
        // The new owner is recorded whether or not a previous record existed; isOwned then tells
        // whether anything now owns it.
        Selection newOwnerData = selectionManager.setSelection(selectionAtom, currentTimeVersusTheAtom, proposedFutureOwner, client);
        if (newOwnerData.isOwned()) {
            ClipboardManager clipboardManager = getClient().getXserver().getClipboardManager();
            // Atoms are compared by reference, so only the same Atom instance triggers the
            // clipboard copy.
            if (selectionAtom == clipboardManager.getSelectionAtomTiedToClipboard()) {
                clipboardManager.copyXSelectionToClipboard();
            }
        }
    }
}
