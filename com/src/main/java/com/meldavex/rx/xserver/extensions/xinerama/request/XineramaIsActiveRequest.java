/*
 * Answers whether Xinerama is active. It reads only the static isActive flag, never per-instance
 * state, and replies with it tagged by the client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.xinerama.request;

import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.xinerama.RawXineramaIsActiveReply;
import com.meldavex.rx.xserver.clientconnector.request.xinerama.RawXineramaIsActiveRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinerama.XineramaExtension;

import org.jetbrains.annotations.NotNull;

public class XineramaIsActiveRequest extends XineramaExtensionRequest<RawXineramaIsActiveRequest> {
    public XineramaIsActiveRequest(Client client, @NotNull RawXineramaIsActiveRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The flag goes out as an integer: 1 when active, 0 otherwise.
        IRawReply reply = new RawXineramaIsActiveReply(client.getClientIndex(),sequenceNumber, (XineramaExtension.isActive ? 1 : 0));
        sendReply(reply);
    }
}
