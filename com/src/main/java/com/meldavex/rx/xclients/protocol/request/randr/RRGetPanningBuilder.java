/*
 * Requests the panning settings of a CRTC and returns the reply synchronously. The CRTC id
 * defaults to the root window's xid unless setCRTC replaces it before send().
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetPanningReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetPanningRequest;

public class RRGetPanningBuilder
    extends BuilderBase
{
    private int crtcID;
    
    public RRGetPanningBuilder(XServerClient pClient)
    {
        super(pClient);
        // The root window's xid is sent as the CRTC id if setCRTC is never called.
        this.crtcID     = pClient.getScreen().rootWindow.xid;
    }
    
    public RRGetPanningBuilder      setCRTC(int pCrtcID)
    {
        this.crtcID = pCrtcID;
        return this;
    }
    
    public RawRRGetPanningReply     send()
    {
        // The id is read at send time, and every call draws a fresh sequence number.
        RawRRGetPanningRequest      request     = new RawRRGetPanningRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawCRTC(crtcID));
        RawRRGetPanningReply        reply       = (RawRRGetPanningReply)client.sendSynchronousRequest(request);
        return reply;
    }
}
