/*
 * Builds and sends a request that moves the pointer by a destination offset fixed at construction.
 * The source and destination windows start as ID 0, and chained setters can change them and the
 * source rectangle before send(). send() stamps the client index and the next sequence number and
 * sends without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawWarpPointerRequest;

public class WarpPointerBuilder extends BuilderBase {
    private RawWINDOW srcID;
    private RawWINDOW dstID;
    /**
     * sx, sy, sw and sh have no initializer, so each stays 0 unless its setter is called.
     */
    private int sx;
    private int sy;
    private int sw;
    private int sh;
    /**
     * dx and dy are final and set only by the constructor, so no setter can change the destination
     * offset.
     */
    private final int dx;
    private final int dy;
    public WarpPointerBuilder(XServerClient aClient,int aDstX,int aDstY) {
        super(aClient);
        // Both windows default to ID 0; setSrcWindow and setDstWindow are the only way to name
        // real windows.
        srcID = new RawWINDOW(0);
        dstID = new RawWINDOW(0);
        dx = aDstX;
        dy = aDstY;
    }
    public WarpPointerBuilder setSrcWindow(int aSrcID) {
        srcID = new RawWINDOW(aSrcID);
        return this;        
    }
    public WarpPointerBuilder setDstWindow(int aDstID) {
        dstID = new RawWINDOW(aDstID);
        return this;        
    }
    public WarpPointerBuilder setSrcX(int aSx) {
        sx = aSx;
        return this;
    }
    public WarpPointerBuilder setSrcY(int aSy) {
        sy = aSy;
        return this;
    }
    public WarpPointerBuilder setSrcWidth(int aSrcWidth) {
        sw = aSrcWidth;
        return this;
    }
    public WarpPointerBuilder setSrcHeight(int aSrcHeight) {
        sh = aSrcHeight;
        return this;
    }
    public void send() {
        RawWarpPointerRequest req = new RawWarpPointerRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber(),
                srcID,    
                dstID,
                sx,sy,sw,sh,dx,dy);
        client.sendRequest(req); 
    }
}
