/*
 * Answers a get-bug-mode request by reading the server's X11R3 bug permission flag and sending it
 * to the client in a reply.
 */
package com.meldavex.rx.xserver.extensions.mitsundry.request;

import com.meldavex.rx.xserver.clientconnector.reply.mitsundry.RawMITSundryGetBugModeReply;
import com.meldavex.rx.xserver.clientconnector.request.mitsundry.RawMITSundryGetBugModeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.mitsundry.protocol.MITSundryOpCode;

import org.jetbrains.annotations.NotNull;

public class MITSundryGetBugModeRequest extends ExtensionRequest<MITSundryOpCode, RawMITSundryGetBugModeRequest> {
    public MITSundryGetBugModeRequest(Client client, @NotNull RawMITSundryGetBugModeRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The reply carries the client index and this request's sequence number so the client can
        // match it. The boolean flag is encoded as 1 when bugs are permitted and 0 otherwise, so a
        // server set to true through MITSundrySetBugModeRequest reports 1.
        RawMITSundryGetBugModeReply reply = new RawMITSundryGetBugModeReply(client.getClientIndex(),
                                                                            sequenceNumber,
                                                                            getClient().getXserver().isPermitX11R3Bugs()
                                                                            ?
                                                                              1
                                                                            : 0
                );
        sendReply(reply);
    }
}
