/*
 * Builds a RandR change-output-property request that writes an int array as 32-bit items to one
 * output's property, then sends it without waiting for a reply. Every field is fixed in the
 * constructor, so repeated send() calls resend the same data, each with a new sequence number.
 */
package com.meldavex.rx.xclients.protocol.request.randr;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRChangeOutputPropertyRequest;
import com.meldavex.rx.xserver.dix.window.PropertyMode;

import java.io.Serializable;

public class RRChangeOutputPropertyBuilder
    extends BuilderBase
{
    private int          outputID;
    private int          propertyAtom;
    private int          typeAtom;
    private PropertyMode changeMode;
    private int          rawFormat;
    private int          dataLength;
    private Serializable data;
    
    public RRChangeOutputPropertyBuilder(XServerClient client, int pOutputID, int pPropertyAtom, int pTypeAtom, PropertyMode pPropertyMode, int[] pData)
    {
        super(client);
        this.outputID     = pOutputID;
        this.propertyAtom = pPropertyAtom;
        this.typeAtom     = pTypeAtom;
        this.changeMode   = pPropertyMode;
        // The format is always 32 because the data always comes in as int[], one element per item.
        this.rawFormat    = 32;
        this.data         = pData;
        // The length is an element count, not a byte count: a three-element array gives 3. A null
        // array fails here with NullPointerException.
        this.dataLength   = pData.length;
    }
    
    public void send()
    {
        // The mode is sent as its enum ordinal narrowed to a byte, so the wire value depends on
        // the declaration order of PropertyMode's constants.
        RawRRChangeOutputPropertyRequest request = new RawRRChangeOutputPropertyRequest(client.getClientIndex(), client.getNextSequenceNumber(), new RawOUTPUT(outputID), new RawATOM(propertyAtom), new RawATOM(typeAtom), rawFormat, (byte)changeMode.ordinal(), dataLength, data);
        // sendRequest returns nothing, so the caller gets no reply from this request.
        client.sendRequest(request);
    }
}
