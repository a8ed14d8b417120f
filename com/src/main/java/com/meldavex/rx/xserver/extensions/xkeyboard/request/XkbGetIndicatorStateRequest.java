/*
 * Answers an XKB GetIndicatorState request. It first checks that the client negotiated at least
 * version 1.0, then resolves the device from the request's device spec and replies with the
 * indicator state held in the extension's shared keyboard state.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetIndicatorStateReply;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetIndicatorStateRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.state.XKeyboardState;

import org.jetbrains.annotations.NotNull;

public class XkbGetIndicatorStateRequest extends XkbExtensionRequest<RawXkbGetIndicatorStateRequest>
{
    public XkbGetIndicatorStateRequest(final Client client, @NotNull final RawXkbGetIndicatorStateRequest rawRequest)
    {
        super(client, rawRequest);
    }

    @Override
    public void runRequest()
            throws ErrorException
    {
        // If this check throws, the exception propagates and no reply is built or sent.
        validateNegotiatedVersion(1, 0);

        XKeyboardState xkbState = getExtension().getXkbState();
        byte deviceID = getDeviceID(raw.deviceSpec);
        RawXkbGetIndicatorStateReply reply = new RawXkbGetIndicatorStateReply(getClientIndex(), getSequenceNumber(), deviceID, xkbState.getIndicatorState());
        sendReply(reply);
    }
}
