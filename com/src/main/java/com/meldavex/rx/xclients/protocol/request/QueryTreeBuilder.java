package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryTreeReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryTreeRequest;

/**
 * Returns the root ID, the parent window ID, and a list of children windows.
 * The children are listed in bottom-to-top stacking order.
 */

public class QueryTreeBuilder extends BuilderBase {

    private final RawWINDOW wid;

    public QueryTreeBuilder(final XServerClient client, final int windowID) {
        super(client);
        wid = new RawWINDOW(windowID);
    }

    /**
     * Blocks until the reply arrives, then casts it; an unmatched reply type throws
     * ClassCastException.
     */
    public RawQueryTreeReply send() {
        final RawQueryTreeRequest request = new RawQueryTreeRequest(client.getClientIndex(), client.getNextSequenceNumber(), wid);
        return (RawQueryTreeReply) client.sendSynchronousRequest(request);
    }
}
