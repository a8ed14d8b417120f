/*
 * Builds and sends a request that translates a point from one window's coordinates into another's,
 * then waits for the server's reply and returns it. The constructor wraps both window IDs and
 * stores the point. send() stamps the request with the client index and the next sequence number,
 * and takes the blocking synchronous path.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawTranslateCoordinatesReply;
import com.meldavex.rx.xserver.clientconnector.request.RawTranslateCoordinatesRequest;

public class TranslateCoordinatesBuilder extends BuilderBase {
    private final RawWINDOW srcWid;
    private final RawWINDOW dstWid;
    private final int srcX;
    private final int srcY;

    public TranslateCoordinatesBuilder(XServerClient aClient,int aSrcWindowID, int aDstWindowID,int aXPos,int aYPos) {
        super(aClient);
        srcWid = new RawWINDOW(aSrcWindowID);
        dstWid = new RawWINDOW(aDstWindowID);
        srcX = aXPos;
        srcY = aYPos;
    }
    
    public RawTranslateCoordinatesReply send() {
        RawTranslateCoordinatesRequest req = new RawTranslateCoordinatesRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber(),                
                srcWid, dstWid,srcX,srcY);
       // The synchronous call returns a more general type, so the reply is cast; a reply of
       // another class would throw ClassCastException here.
       return (RawTranslateCoordinatesReply) client.sendSynchronousRequest(req);    
    }
}
