/*
 * Fetches the gamma ramps of one CRTC, named by id at construction, through a blocking round trip
 * that returns the server's reply.
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcGammaReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetCrtcGammaRequest;

public class RRGetCrtcGammaBuilder
    extends BuilderBase
{
    private int crtcID;
    
    public RRGetCrtcGammaBuilder(XServerClient pClient, int pCrtcID)
    {
        super(pClient);
        crtcID = pCrtcID;
    }
    
    public RawRRGetCrtcGammaReply send()
    {
        // The CRTC id is wrapped in RawCRTC just before sending, and a new sequence number is
        // drawn on each call.
        RawRRGetCrtcGammaRequest    request = new RawRRGetCrtcGammaRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawCRTC(crtcID));
        // The cast throws ClassCastException if the reply is of another type.
        RawRRGetCrtcGammaReply    response  = (RawRRGetCrtcGammaReply)client.sendSynchronousRequest(request);
        return response;
    }
}
