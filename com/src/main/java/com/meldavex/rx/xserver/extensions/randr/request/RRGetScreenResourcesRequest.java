/*
 * Answers a RandR GetScreenResources query with the same CRTC, output, mode and name data as the
 * Current variant, by calling RRGetScreenResourcesCurrentRequest.buildScreenResourcesReplyData.
 * Only the reply wrapper type differs.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawScreenResourcesReply;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetScreenResourcesReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetScreenResourcesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class RRGetScreenResourcesRequest extends RRExtensionRequest<RawRRGetScreenResourcesRequest> {

    public RRGetScreenResourcesRequest(Client client, @NotNull RawRRGetScreenResourcesRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window vWindow = new WINDOW(this, raw.window).validate();
        final IScreen theScreen = vWindow.getScreen();

        // Reusing the shared builder keeps both resource queries consistent, so a change there
        // affects both replies.
        RawScreenResourcesReply screenResourcesReplyData =
                RRGetScreenResourcesCurrentRequest.buildScreenResourcesReplyData(this, theScreen);
        RawRRGetScreenResourcesReply reply = new RawRRGetScreenResourcesReply(client.getClientIndex(), client.getSequence(), screenResourcesReplyData);

        client.writeReply(reply, OpCode.RANDR);
    }
}
