/*
 * Wraps a font ID as a FONTABLE and sends a QueryFont request synchronously, returning the reply
 * cast to RawQueryFontReply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTABLE;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryFontReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryFontRequest;

/**
 * Queries the X server for information about the specified font.
 */
public class QueryFontBuilder extends BuilderBase {

    private final RawFONTABLE fontable;

    public QueryFontBuilder(final XServerClient client, final int aFontID) {
        super(client);
        fontable = new RawFONTABLE(aFontID);
    }

    /**
     * Blocks on the synchronous send; if a different reply type comes back, the cast throws
     * ClassCastException.
     */
    public RawQueryFontReply send() {
        final RawQueryFontRequest request = new RawQueryFontRequest(client.getClientIndex(), client.getNextSequenceNumber(), fontable);
        return (RawQueryFontReply) client.sendSynchronousRequest(request);
    }
}
