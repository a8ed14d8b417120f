/*
 * Keeps the drawable and graphics context IDs given at construction and a coordinate mode and
 * points set by chained setters, then sends them in one PolyPoint request through sendRequest.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawPolyPointRequest;

/**
 * Points are x, y pairs. The coordinate mode defaults to 0 (Origin).
 */
public class PolyPointBuilder extends BuilderBase {

    private final RawDRAWABLE did;
    private final RawGCONTEXT gcid;
    private int coordMode;
    /**
     * Starts empty, so a send without setPoints draws nothing.
     */
    private short[] points = new short[0];

    public PolyPointBuilder(final XServerClient client, final int drawableID, final int gcID) {
        super(client);
        did = new RawDRAWABLE(drawableID);
        gcid = new RawGCONTEXT(gcID);
    }

    /**
     * The value is stored with no range check; 0 stays if this is never called.
     */
    public PolyPointBuilder setCoordMode(final int value) {
        coordMode = value;
        return this;
    }

    /**
     * Not copied; x, y pairs in one flat array, so four points take eight shorts.
     */
    public PolyPointBuilder setPoints(final short[] value) {
        points = value;
        return this;
    }

    public void send() {
        final RawPolyPointRequest request = new RawPolyPointRequest(client.getClientIndex(), client.getNextSequenceNumber(), coordMode, did, gcid,
                points);
        client.sendRequest(request);
    }
}
