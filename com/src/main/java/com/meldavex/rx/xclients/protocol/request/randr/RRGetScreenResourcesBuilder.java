/*
 * Requests the screen resources for a window and returns the reply synchronously. The window
 * defaults to the screen's root window, and the chainable setWindow can replace it before send().
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetScreenResourcesReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetScreenResourcesRequest;

public class RRGetScreenResourcesBuilder
    extends BuilderBase
{
    private int windowID;
    
    public RRGetScreenResourcesBuilder(XServerClient pClient)
    {
        super(pClient);
        // The root window's xid is the default, so callers need setWindow only to query some other
        // window.
        this.windowID = pClient.getScreen().rootWindow.xid;
    }
    
    public RRGetScreenResourcesBuilder setWindow(int pWindowID)
    {
        this.windowID = pWindowID;
        return this;
    }
    
    public RawRRGetScreenResourcesReply send()
    {
        // The window id in effect at this moment goes into the request, together with a newly
        // drawn sequence number.
        RawRRGetScreenResourcesRequest     request   = new RawRRGetScreenResourcesRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawWINDOW(windowID));
        // The cast throws ClassCastException if the synchronous reply is of another type.
        RawRRGetScreenResourcesReply       response  = (RawRRGetScreenResourcesReply)client.sendSynchronousRequest(request);
        return response;
    }
}
