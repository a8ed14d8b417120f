/*
 * Lists the property atoms of the output given at construction and blocks until the server's reply
 * arrives.
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRListOutputPropertiesReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRListOutputPropertiesRequest;

public class RRListOutputPropertiesBuilder
    extends BuilderBase
{
    private int outputID;
    
    public RRListOutputPropertiesBuilder(XServerClient pClient, int pOutputID)
    {
        super(pClient);
        this.outputID = pOutputID;
    }
    
    public RawRRListOutputPropertiesReply send()
    {
        // The output id is wrapped in RawOUTPUT at send time, and each call draws a new sequence
        // number, so calling send() again issues a new request.
        RawRRListOutputPropertiesRequest    request   = new RawRRListOutputPropertiesRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawOUTPUT(outputID));
        // The cast throws ClassCastException if a reply of another type comes back.
        RawRRListOutputPropertiesReply      response  = (RawRRListOutputPropertiesReply)client.sendSynchronousRequest(request);
        return response;
    }
}
