/*
 * Reports where keyboard input currently goes. The focus record of the server's global keyboard
 * supplies the revert mode, sent as its enum ordinal, and the focus target, sent through its
 * ordinal as a window value, in a reply to this client.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetInputFocusReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetInputFocusRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.deviceclass.FocusClass;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class GetInputFocusRequest extends Request<RawGetInputFocusRequest> {
    public GetInputFocusRequest(Client client, @NotNull RawGetInputFocusRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The keyboard comes from the server-wide input info, so the reply reflects global focus
        // rather than anything per client.
        FocusClass focus = client.getXserver().getGlobals().getInputInfo().getKeyboard().getFocus();
        RawGetInputFocusReply reply = new RawGetInputFocusReply(
                client.getClientIndex(), sequenceNumber,
                focus.getRevert().ordinal(),new RawWINDOW(focus.getFocusSpec().getOrdinal()));
        sendReply(reply);
    }
}
