/*
 * Serializes the whole server and sends the bytes back to the requesting client in a server-copied
 * event. On failure, the IOException itself is serialized and sent with the flag false, which
 * tells the receiver which payload it holds. If that second serialization also fails, only
 * warnings are logged and no event is sent.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.util.Transporter;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerCopiedEvent;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCopyServerRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import java.io.IOException;

public class CopyServerRequest extends ExtensionRequest<PseudoRequestsOpCode, RawCopyServerRequest> {
    public CopyServerRequest(final Client client, final RawCopyServerRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        final XServer server = client.getXserver();

        try {
            final byte[] bits = server.dematerialize();
            // A true flag marks the bytes as the serialized server.
            client.writeEvent(new PseudoRawServerCopiedEvent(true, bits));
        } catch (IOException e) {
            logger.warn("Failed to serialize the server", e);
            try {
                final byte[] bits = Transporter.dematerialize(e);
                // A false flag marks the bytes as the serialized exception rather than server
                // state.
                client.writeEvent(new PseudoRawServerCopiedEvent(false, bits));
            } catch (IOException e1) {
                logger.warn("Failed to serialize exception resulting from failed serialization of the server", e1);
            }
        }
    }
}
