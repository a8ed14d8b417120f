/*
 * Task that asks an X server endpoint to switch between headless and headed mode by dispatching a
 * request carrying 1 for headless and 0 for headed. The response event carries nothing used here,
 * so its arrival alone completes the task with a null result.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetHeadStateRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetHeadStateEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SetHeadState extends XServerEndPointTask<Void, PseudoRawSetHeadStateEvent> {

    private final boolean headless;

    SetHeadState(final XServerEndPoint server, final boolean headless) {
        super(server);
        this.headless = headless;
    }

    @NotNull
    @Override
    public String toString() {
        // Shows the inverse of the field as "headed", so headless true prints headed=false.
        return "SetHeadState[server=" + server.getIndex() + "; headed=" + !headless + ']';
    }

    @Override
    protected void sendRequestImpl() throws RXException {
        // Switching a condemned server to headed throws an internal error before anything is
        // dispatched; going headless is still sent.
        if (!headless && server.isCondemned()) {
            throw new RXException(new RXInternalError());
        }

        dispatchAndRelease(SetHeadStateRequestEnvelope.create(headless ? 1 : 0));
    }

    @Nullable
    @Override
    protected Void handleResponseImpl(final PseudoRawSetHeadStateEvent response) throws RXException {
        return null;
    }

}
