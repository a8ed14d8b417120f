/*
 * Requests information about a CRTC and blocks until the reply arrives. The CRTC id and the
 * timestamp start with defaults. The chainable setters can replace them in any order before
 * send(), which reads the current values.
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcInfoReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetCrtcInfoRequest;

public class RRGetCrtcInfoBuilder
    extends BuilderBase
{
    private int crtcID;
    private int timestamp;
    
    public RRGetCrtcInfoBuilder(XServerClient pClient)
    {
        super(pClient);
        // The CRTC id defaults to the screen's root window xid, so if setCRTC is never called,
        // that xid is what goes out as the CRTC.
        this.crtcID     = pClient.getScreen().rootWindow.xid;
        // A timestamp of 0 is sent unless setTimestamp overrides it.
        this.timestamp  = 0;
    }
    
    /**
     * Returns this builder so calls can be chained, for example
     * setCRTC(id).setTimestamp(t).send().
     */
    public RRGetCrtcInfoBuilder     setCRTC(int pCrtcID)
    {
        this.crtcID = pCrtcID;
        return this;
    }
    
    public RRGetCrtcInfoBuilder     setTimestamp(int pTimestamp)
    {
        this.timestamp = pTimestamp;
        return this;
    }
    
    public RawRRGetCrtcInfoReply    send()
    {
        // The values are read at send time, so setters called after one send() change the next
        // request.
        RawRRGetCrtcInfoRequest     request     = new RawRRGetCrtcInfoRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawCRTC(crtcID), new RawTIMESTAMP(timestamp));
        RawRRGetCrtcInfoReply       reply       = (RawRRGetCrtcInfoReply)client.sendSynchronousRequest(request);
        return reply;
    }
}
