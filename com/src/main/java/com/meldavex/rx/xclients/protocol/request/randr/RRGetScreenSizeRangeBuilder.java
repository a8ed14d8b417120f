/*
 * Asks for the allowed screen size range for a window and returns the reply synchronously. The
 * target window defaults to the screen's root window, and setWindow can change it before send().
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetScreenSizeRangeReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetScreenSizeRangeRequest;

public class RRGetScreenSizeRangeBuilder
    extends BuilderBase
{
    private int windowID;
    
    public RRGetScreenSizeRangeBuilder(XServerClient pClient)
    {
        super(pClient);
        // The root window's xid is used when setWindow is never called.
        this.windowID = pClient.getScreen().rootWindow.xid;
    }
    
    public RRGetScreenSizeRangeBuilder  setWindow(int pWindowID)
    {
        this.windowID = pWindowID;
        return this;
    }
    
    public RawRRGetScreenSizeRangeReply send()
    {
        // The window id in effect now is sent, and each send() draws a new sequence number, so one
        // builder can issue several requests.
        RawRRGetScreenSizeRangeRequest  request   = new RawRRGetScreenSizeRangeRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawWINDOW(windowID));
        RawRRGetScreenSizeRangeReply    response  = (RawRRGetScreenSizeRangeReply)client.sendSynchronousRequest(request);
        return response;
    }
}
