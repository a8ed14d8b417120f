/*
 * Requests the current screen resources for a window, which defaults to the root window, and
 * returns the reply synchronously. It is shaped like the other window-targeted builders but sends
 * its own request and reply types.
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetScreenResourcesCurrentReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetScreenResourcesCurrentRequest;

public class RRGetScreenResourcesCurrentBuilder
    extends BuilderBase
{
    private int windowID;
    
    public RRGetScreenResourcesCurrentBuilder(XServerClient pClient)
    {
        super(pClient);
        // The window id defaults to the root window's xid, so setWindow is needed only for other
        // windows.
        this.windowID = pClient.getScreen().rootWindow.xid;
    }
    
    public RRGetScreenResourcesCurrentBuilder setWindow(int pWindowID)
    {
        this.windowID = pWindowID;
        return this;
    }
    
    public RawRRGetScreenResourcesCurrentReply  send()
    {
        // The window id is read at send time, and each call uses a new sequence number.
        RawRRGetScreenResourcesCurrentRequest   request   = new RawRRGetScreenResourcesCurrentRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawWINDOW(windowID));
        // The cast throws ClassCastException if the reply is of another type.
        RawRRGetScreenResourcesCurrentReply     response  = (RawRRGetScreenResourcesCurrentReply)client.sendSynchronousRequest(request);
        return response;
    }
}
