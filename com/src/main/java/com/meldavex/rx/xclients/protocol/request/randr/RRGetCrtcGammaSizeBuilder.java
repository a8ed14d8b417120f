/*
 * Asks the server for the gamma ramp size of the CRTC given at construction and returns that reply
 * synchronously.
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcGammaSizeReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetCrtcGammaSizeRequest;

public class RRGetCrtcGammaSizeBuilder
    extends BuilderBase
{
    private int crtcID;
    
    public RRGetCrtcGammaSizeBuilder(XServerClient pClient, int pCrtcID)
    {
        super(pClient);
        this.crtcID = pCrtcID;
    }
    
    public RawRRGetCrtcGammaSizeReply send()
    {
        // Every send() draws a new sequence number, so one builder can be sent more than once and
        // each send is a separate request.
        RawRRGetCrtcGammaSizeRequest    request = new RawRRGetCrtcGammaSizeRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawCRTC(crtcID));
        // The cast throws ClassCastException if the reply that comes back is of a different type.
        RawRRGetCrtcGammaSizeReply      response = (RawRRGetCrtcGammaSizeReply)client.sendSynchronousRequest(request);
        return response;
    }
}
