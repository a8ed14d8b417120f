/*
 * Validates the selection atom, looks up that selection and replies with its owner window's id. An
 * atom without a selection record and an unowned selection both reply 0, which is None.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetSelectionOwnerReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetSelectionOwnerRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.selection.Selection;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Replies with the window that owns a selection, or None when nobody owns it.
 */
public class GetSelectionOwnerRequest extends Request<RawGetSelectionOwnerRequest> {

    @NotNull private final ATOM selectionAtomID;

    public GetSelectionOwnerRequest(Client client, @NotNull RawGetSelectionOwnerRequest raw) {
        super(client, raw);
        // Only wrapped here; validation waits for runRequest, where validateNotOptional throws
        // ErrorException before any lookup is made.
        selectionAtomID = new ATOM(this, raw.selectionValue, Optional.NOTOPTIONAL);
    }

    @Override
    public void runRequest() throws ErrorException {
        Atom selectionAtom = selectionAtomID.validateNotOptional();

        Selection selection = client.getXserver().getGlobals().getSelectionManager().findSelection(selectionAtom);
        // isOwned is checked first, so owningWindow is only called on an owned selection.
        Window owner = (selection != null && selection.isOwned()) ? Selection.owningWindow(selection) : null;

        // Carries the client index and the request's sequence number so the client can match the
        // reply to its request.
        sendReply(new RawGetSelectionOwnerReply(client.getClientIndex(), raw.sequenceNumber,
                new RawWINDOW(owner == null ? 0 : owner.getXID().value())));
    }
}
