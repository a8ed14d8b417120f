/*
 * Asks for the transform settings of the CRTC given at construction and returns the server's reply
 * synchronously.
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcTransformReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetCrtcTransformRequest;

public class RRGetCrtcTransformBuilder
    extends BuilderBase
{
    private int crtcID;
    
    public RRGetCrtcTransformBuilder(XServerClient pClient, int pCrtcID)
    {
        super(pClient);
        this.crtcID = pCrtcID;
    }
    
    public RawRRGetCrtcTransformReply send()
    {
        // A new sequence number is drawn on each call, so every send() is a separate request to
        // the server.
        RawRRGetCrtcTransformRequest    request = new RawRRGetCrtcTransformRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawCRTC(crtcID));
        // The cast throws ClassCastException if the reply is of another type.
        RawRRGetCrtcTransformReply      reply = (RawRRGetCrtcTransformReply)client.sendSynchronousRequest(request);
        return reply;
    }
}
