/*
 * Requests screen information for a window, which defaults to the root window, and blocks until
 * the reply arrives. setWindow can change the target first.
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetScreenInfoReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetScreenInfoRequest;

public class RRGetScreenInfoBuilder
    extends BuilderBase
{
    private int windowID;
    
    public RRGetScreenInfoBuilder(XServerClient pClient)
    {
        super(pClient);
        // The window defaults to the root window's xid, so a bare new builder followed by send()
        // queries the root window.
        this.windowID = pClient.getScreen().rootWindow.xid;
    }
    
    public RRGetScreenInfoBuilder setWindow(int pWindowID)
    {
        this.windowID = pWindowID;
        return this;
    }
    
    public RawRRGetScreenInfoReply  send()
    {
        // The window id is read here, so a setWindow call after an earlier send() affects later
        // requests.
        RawRRGetScreenInfoRequest   request   = new RawRRGetScreenInfoRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawWINDOW(windowID));
        RawRRGetScreenInfoReply     response  = (RawRRGetScreenInfoReply)client.sendSynchronousRequest(request);
        return response;
    }
}
