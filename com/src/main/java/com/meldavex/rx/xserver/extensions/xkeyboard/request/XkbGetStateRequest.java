/*
 * Answers a keyboard state query by copying the extension's current XKeyboardState into a reply
 * and sending it to the requesting client. After the version check, the state object is read field
 * by field. Each modifier value is wrapped as a RawKEY_MASK, the pointer button state becomes a
 * RawSETofKEY_MASK, and nothing in the state is changed.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetStateReply;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetStateRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.state.XKeyboardState;

import org.jetbrains.annotations.NotNull;

public class XkbGetStateRequest extends XkbExtensionRequest<RawXkbGetStateRequest> {

    public XkbGetStateRequest(final Client client, @NotNull final RawXkbGetStateRequest rawRequest) {
        super(client, rawRequest);
    }

    /**
     * {@inheritDoc}
     * @throws ErrorException*/
    @Override
    public void runRequest() throws ErrorException {
        // Runs before any state is read, so a failed check throws ErrorException and no reply is
        // sent.
        validateNegotiatedVersion(1, 0);

        final XKeyboardState xkbState = getExtension().getXkbState();

        // The constructor is positional: modifiers come as effective, base, latched, locked, but
        // groups come as effective, locked, base, latched, so reordering arguments here would
        // silently swap fields in the reply.
        final RawXkbGetStateReply reply = new RawXkbGetStateReply(
                getClientIndex(),
                getSequenceNumber(),
                getDeviceID(raw.deviceSpec),
                new RawKEY_MASK(xkbState.getEffectiveMods()),
                new RawKEY_MASK(xkbState.getBaseMods()),
                new RawKEY_MASK(xkbState.getLatchedMods()),
                new RawKEY_MASK(xkbState.getLockedMods()),
                xkbState.getEffectiveGroup(),
                xkbState.getLockedGroup(),
                xkbState.getBaseGroup(),
                xkbState.getLatchedGroup(),
                new RawKEY_MASK(xkbState.getCompatibleEffectiveMods()),
                new RawKEY_MASK(xkbState.getGrabMods()),
                new RawKEY_MASK(xkbState.getCompatibleGrabMods()),
                new RawKEY_MASK(xkbState.getLookupMods()),
                new RawKEY_MASK(xkbState.getCompatibleLookupMods()),
                new RawSETofKEY_MASK(xkbState.getPointerButtonState())
        );

        sendReply(reply);
    }
}
