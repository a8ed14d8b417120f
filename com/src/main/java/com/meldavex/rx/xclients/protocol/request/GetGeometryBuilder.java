/*
 * Wraps a drawable id at construction; send builds a GetGeometry request with the client's index
 * and next sequence number, and returns the reply cast to its geometry type.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetGeometryReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetGeometryRequest;

/**
 * Returns the root window and the geometry of a drawable.
 */
public class GetGeometryBuilder extends BuilderBase {

    private final RawDRAWABLE drawable;

    public GetGeometryBuilder(final XServerClient client, final int drawableID) {
        super(client);
        drawable = new RawDRAWABLE(drawableID);
    }

    /**
     * Blocks until the reply arrives.
     */
    public RawGetGeometryReply send() {
        final RawGetGeometryRequest request = new RawGetGeometryRequest(client.getClientIndex(), client.getNextSequenceNumber(), drawable);
        // Any other reply type fails this cast with ClassCastException.
        return (RawGetGeometryReply) client.sendSynchronousRequest(request);
    }
}
