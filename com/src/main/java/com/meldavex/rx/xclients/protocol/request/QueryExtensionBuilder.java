package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryExtensionReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryExtensionRequest;

/**
 * Determines if the specified extension is 'present' on this X server.
 */
public class QueryExtensionBuilder extends BuilderBase {

    private final int nbytes;
    private final String name;

    /**
     * The name and its char count are fixed here; the builder cannot be changed after
     * construction.
     */
    public QueryExtensionBuilder(final XServerClient client, final String extensionName) {
        super(client);
        nbytes = extensionName.length();
        name = extensionName;
    }

    /**
     * Blocking. Returns when reply from XServer is received.
     *
     * @return the reply
     */
    public RawQueryExtensionReply send() {
        final RawQueryExtensionRequest request = new RawQueryExtensionRequest(client.getClientIndex(), client.getNextSequenceNumber(), nbytes,
                name);
        return (RawQueryExtensionReply) client.sendSynchronousRequest(request);
    }
}
