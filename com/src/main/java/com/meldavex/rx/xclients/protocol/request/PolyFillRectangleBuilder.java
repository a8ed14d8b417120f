/*
 * Flattens an array of rectangles into one short array at construction and sends it, with the
 * drawable and graphics context IDs, as a single PolyFillRectangle request through sendRequest.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawPolyFillRectangleRequest;
import com.meldavex.rx.xserver.dix.structures.XRectangle;

/**
 * Fills the given rectangles; each is sent as x, y, width, height, cut to 16 bits.
 */
public class PolyFillRectangleBuilder extends BuilderBase {

    private final RawDRAWABLE did;
    private final RawGCONTEXT gcid;
    private final short[] rects;

    public PolyFillRectangleBuilder(final XServerClient client, final int drawableID, final int gcID, final XRectangle[] rectangles) {
        super(client);
        did = new RawDRAWABLE(drawableID);
        gcid = new RawGCONTEXT(gcID);
        // Four shorts per rectangle: two rectangles give 8 entries, with rectangle i starting at
        // index 4i. An empty array gives an empty rectangle list.
        rects = new short[rectangles.length * 4];
        for (int i = 0; i < rectangles.length; i++) {
            rects[i * 4] = rectangles[i].getX();
            rects[i * 4 + 1] = rectangles[i].getY();
            // Width and height are cast to short, keeping the low 16 bits, so a width of 70000 is
            // sent as 4464.
            rects[i * 4 + 2] = (short) rectangles[i].getWidth();
            rects[i * 4 + 3] = (short) rectangles[i].getHeight();
        }
    }

    public void send() {
        final RawPolyFillRectangleRequest request = new RawPolyFillRectangleRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                did, gcid, rects);
        client.sendRequest(request);
    }
}
