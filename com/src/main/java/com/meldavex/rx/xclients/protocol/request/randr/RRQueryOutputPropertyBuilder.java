/*
 * Asks the server about one property of an output, named by the output id and the property atom
 * given at construction, and returns the reply synchronously. There are no setters, so a builder
 * always queries the same pair.
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRQueryOutputPropertyReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRQueryOutputPropertyRequest;

public class RRQueryOutputPropertyBuilder
    extends BuilderBase
{
    private int outputID;
    private int propertyAtom;
    
    public RRQueryOutputPropertyBuilder(XServerClient pClient, int pOutputID, int pPropertyAtom)
    {
        super(pClient);
        this.outputID     = pOutputID;
        this.propertyAtom = pPropertyAtom;
    }
    
    public RawRRQueryOutputPropertyReply send()
    {
        // Both ids are wrapped in their raw types only here, and each call draws a new sequence
        // number.
        RawRRQueryOutputPropertyRequest request = new RawRRQueryOutputPropertyRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawOUTPUT(outputID), new RawATOM(propertyAtom));
        // The cast throws ClassCastException if the reply is of a different type.
        RawRRQueryOutputPropertyReply response = (RawRRQueryOutputPropertyReply)client.sendSynchronousRequest(request);
        return response;
    }
}
