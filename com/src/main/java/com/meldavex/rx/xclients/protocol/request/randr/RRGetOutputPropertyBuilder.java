/*
 * Reads one property of an output and returns the server's reply synchronously. Only the output
 * and the property atom come from the caller. The type, the range, the delete flag and the pending
 * flag are fixed in the constructor and have no setters, so every request from this builder uses
 * the same defaults.
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetOutputPropertyReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetOutputPropertyRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;

public class RRGetOutputPropertyBuilder
    extends BuilderBase
{
    private int     outputID;
    private int     propertyAtom;
    private int     typeAtom;
    private long    dataOffset;
    private long    dataLength;
    private boolean delete;
    private boolean pending;
    
    public RRGetOutputPropertyBuilder(XServerClient pClient, int pOutputID, int pPropertyAtom)
    {
        super(pClient);
        this.outputID     = pOutputID;
        this.propertyAtom = pPropertyAtom;
        // A type atom of 0 is always sent, because nothing in this builder can change it.
        this.typeAtom     = 0;
        this.dataOffset   = 0;
        // The offset is always 0 and the length always 4096, so these two values set the range
        // every request asks for.
        this.dataLength   = 4096;
        this.delete       = false;
        // Delete and pending both start false and stay false, since no method changes them.
        this.pending      = false;
    }
    
    public RawRRGetOutputPropertyReply send()
    {
        // Each boolean goes through XBoolean.forCondition and is sent as that enum's ordinal, so
        // the wire value follows XBoolean's constant order.
        RawRRGetOutputPropertyRequest request = new RawRRGetOutputPropertyRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawOUTPUT(outputID), new RawATOM(propertyAtom), new RawATOM(typeAtom), dataOffset, dataLength, XBoolean.forCondition(delete).ordinal(), XBoolean.forCondition(pending).ordinal());
        RawRRGetOutputPropertyReply response = (RawRRGetOutputPropertyReply)client.sendSynchronousRequest(request);
        return response;
    }
}
