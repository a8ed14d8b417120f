/*
 * Prepares a fill-polygon request for a drawable and a graphics context and sends it through the
 * client, passing the shape, the coordinate mode and the point array through unchanged.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawFillPolyRequest;

public class FillPolyBuilder extends BuilderBase {

    private final RawDRAWABLE did;
    private final RawGCONTEXT gcid;
    private final int shape;
    private final int coord;
    private final short[] points;

    public FillPolyBuilder(XServerClient client, int drawableID, int gcID, int shape, int coord, short[] points) {
        super(client);
        this.did = new RawDRAWABLE(drawableID);
        this.gcid = new RawGCONTEXT(gcID);
        this.coord = coord;
        this.shape = shape;
        // The array is stored by reference, not copied, so edits the caller makes to it before
        // send reach the request; a null array is not rejected here.
        this.points = points;
    }

    public void send() {
        RawFillPolyRequest req = new RawFillPolyRequest(this.client.getClientIndex(), this.client.getNextSequenceNumber(),
                this.did, this.gcid, this.shape, this.coord, this.points);
        this.client.sendRequest(req);
    }

}
