/*
 * Replies to a screen query using the Xinerama extension's stored width and height, which come
 * from the first screen, together with fixed leading values.
 */
package com.meldavex.rx.xserver.extensions.xinerama.request;

import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.xinerama.RawXineramaQueryScreensReply;
import com.meldavex.rx.xserver.clientconnector.request.xinerama.RawXineramaQueryScreensRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class XineramaQueryScreensRequest extends XineramaExtensionRequest<RawXineramaQueryScreensRequest> {
    public XineramaQueryScreensRequest(Client client, @NotNull RawXineramaQueryScreensRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Passes 1, 0 and 0 ahead of width and height, each read afresh through getExtension. If
        // init stored 1920 and 1080, those are the last two values sent.
        IRawReply reply = new RawXineramaQueryScreensReply(
                client.getClientIndex(), sequenceNumber, 1, 0, 0, getExtension().width, getExtension().height);
        sendReply(reply);
    }
}
