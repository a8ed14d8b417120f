/*
 * Collects the arguments of a copy-area request between two drawables under one graphics context
 * and hands the finished request to the client connection. The constructor fixes the source,
 * destination and context IDs plus width and height, and the four chainable setters adjust the
 * offsets, which start at zero. send then builds one RawCopyAreaRequest from the field values
 * current at that moment.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawCopyAreaRequest;

public class CopyAreaBuilder extends BuilderBase {

    private final RawDRAWABLE sid;
    private final RawDRAWABLE did;
    private final RawGCONTEXT gid;
    private int sx;
    private int sy;
    private int dx;
    private int dy;
    private final int w;
    private final int h;

    /**
     * The IDs are wrapped once here, so every later send reuses the same wrapper objects; offsets
     * never set stay at zero.
     */
    public CopyAreaBuilder(XServerClient client, int srcID, int dstID, int gcID, int width, int height) {
        super(client);
        this.sid = new RawDRAWABLE(srcID);
        this.did = new RawDRAWABLE(dstID);
        this.gid = new RawGCONTEXT(gcID);
        this.sx = 0;
        this.sy = 0;
        this.dx = 0;
        this.dy = 0;
        this.w = width;
        this.h = height;
    }

    /**
     * Reads every field at call time, so the setters must run before send; a setter called
     * afterwards affects only a later send, which asks the client for another sequence number.
     */
    public void send() {
        RawCopyAreaRequest request = new RawCopyAreaRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                this.sid, this.did, this.gid, this.sx, this.sy, this.dx, this.dy, this.w, this.h);
        client.sendRequest(request);
    }

    /**
     * Returns this so the offsets can be chained; for example, setSrcX(5).setDstX(10) copies from
     * x 5 to x 10 with both y offsets still 0.
     */
    public CopyAreaBuilder setSrcX(int value) {
        this.sx = value;
        return this;
    }

    public CopyAreaBuilder setSrcY(int value) {
        this.sy = value;
        return this;
    }

    public CopyAreaBuilder setDstX(int value) {
        this.dx = value;
        return this;
    }

    public CopyAreaBuilder setDstY(int value) {
        this.dy = value;
        return this;
    }

}
