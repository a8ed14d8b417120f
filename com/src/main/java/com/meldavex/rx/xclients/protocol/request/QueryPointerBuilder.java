package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryPointerReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryPointerRequest;

/**
 * Returns the root window the pointer is logically on and the pointer
 * coordinates relative to the root's origin.
 */
public class QueryPointerBuilder extends BuilderBase {

    private final RawWINDOW window;

    public QueryPointerBuilder(final XServerClient client, final int windowID) {
        super(client);
        // The pointer position in the reply is also reported relative to this window.
        window = new RawWINDOW(windowID);
    }

    /**
     * Blocking. Returns when reply from XServer is received.
     *
     * @return the reply
     */
    public RawQueryPointerReply send() {
        final RawQueryPointerRequest request = new RawQueryPointerRequest(client.getClientIndex(), client.getNextSequenceNumber(), window);
        return (RawQueryPointerReply) client.sendSynchronousRequest(request);
    }
}
