/*
 * Requests information about one output at a given timestamp and waits for the reply. The output
 * id and the timestamp start with defaults, the chainable setters replace them, and send() reads
 * whatever is set at that moment.
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetOutputInfoReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetOutputInfoRequest;

public class RRGetOutputInfoBuilder
    extends BuilderBase
{
    private int outputID;
    private int timestamp;
    
    public RRGetOutputInfoBuilder(XServerClient pClient)
    {
        super(pClient);
        // The output id defaults to the root window's xid, and that value is sent as the output if
        // setOutput is never called.
        this.outputID   = pClient.getScreen().rootWindow.xid;
        // A timestamp of 0 is sent unless setTimestamp overrides it.
        this.timestamp  = 0;
    }
    
    public RRGetOutputInfoBuilder setOutput(int pOutputID)
    {
        this.outputID = pOutputID;
        return this;
    }
    
    public RRGetOutputInfoBuilder setTimestamp(int pTimestamp)
    {
        this.timestamp = pTimestamp;
        return this;
    }
    
    public RawRRGetOutputInfoReply send()
    {
        // Both ids are wrapped in their raw types only here, so the setters can still be called up
        // to the moment of sending.
        RawRRGetOutputInfoRequest   request   = new RawRRGetOutputInfoRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawOUTPUT(outputID), new RawTIMESTAMP(timestamp));
        RawRRGetOutputInfoReply     response  = (RawRRGetOutputInfoReply)client.sendSynchronousRequest(request);
        return response;
    }
}
