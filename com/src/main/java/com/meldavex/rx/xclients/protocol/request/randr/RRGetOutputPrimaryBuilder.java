/*
 * Asks which output is primary for a window, which defaults to the screen's root window, and
 * returns the reply synchronously.
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetOutputPrimaryReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetOutputPrimaryRequest;

public class RRGetOutputPrimaryBuilder
    extends BuilderBase
{
    private int windowID;
    
    public RRGetOutputPrimaryBuilder(XServerClient pClient)
    {
        super(pClient);
        // The root window's xid is the default target, so a builder used without setWindow asks
        // about the root window.
        this.windowID = pClient.getScreen().rootWindow.xid;
    }
    
    /**
     * Returns this builder so setWindow can be chained straight into send().
     */
    public RRGetOutputPrimaryBuilder setWindow(int pWindowID)
    {
        this.windowID = pWindowID;
        return this;
    }
    
    public RawRRGetOutputPrimaryReply   send()
    {
        // A new sequence number is drawn per call; the window id is read at send time.
        RawRRGetOutputPrimaryRequest    request   = new RawRRGetOutputPrimaryRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawWINDOW(windowID));
        RawRRGetOutputPrimaryReply      response  = (RawRRGetOutputPrimaryReply)client.sendSynchronousRequest(request);
        return response;
    }
}
