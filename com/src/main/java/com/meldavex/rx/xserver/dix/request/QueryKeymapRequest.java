/*
 * Reports which keys are currently down. It takes the KeyClass of the server's global keyboard
 * device and sends that device's down-bits byte array in the reply.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawQueryKeymapReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryKeymapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

/**
 * Returns the actual state of the keyboard.
 */
public class QueryKeymapRequest extends Request<RawQueryKeymapRequest> {

    public QueryKeymapRequest(Client client, @NotNull RawQueryKeymapRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {

        // The keyboard state comes from the server-wide input info rather than from the requesting
        // client, so every client gets the same state.
        KeyClass kc = client.getXserver().getGlobals().getInputInfo().getKeyboard().getKey();
        byte[] keysDown = kc.getDownBits();

        RawQueryKeymapReply reply = new RawQueryKeymapReply(client.getClientIndex(), sequenceNumber,
                keysDown);
        sendReply(reply);
    }
}
