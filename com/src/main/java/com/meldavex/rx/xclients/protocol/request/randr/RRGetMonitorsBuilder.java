/*
 * Lists monitors for a window, which defaults to the screen's root window, and returns the reply
 * synchronously. setWindow can change the target before send().
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetMonitorsReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetMonitorsRequest;

public class RRGetMonitorsBuilder
    extends BuilderBase
{
    private int windowID;
    
    public RRGetMonitorsBuilder(XServerClient pClient)
    {
        super(pClient);
        // The window defaults to the root window's xid, so callers that skip setWindow query the
        // root window.
        this.windowID = pClient.getScreen().rootWindow.xid;
    }
    
    public RRGetMonitorsBuilder setWindow(int pWindowID)
    {
        this.windowID = pWindowID;
        return this;
    }
    
    public RawRRGetMonitorsReply     send()
    {
        // The last request argument is always 0, and this builder has no setter to change it.
        RawRRGetMonitorsRequest     request   = new RawRRGetMonitorsRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawWINDOW(windowID), 0);
        RawRRGetMonitorsReply       response  = (RawRRGetMonitorsReply)client.sendSynchronousRequest(request);
        return response;
    }
}
