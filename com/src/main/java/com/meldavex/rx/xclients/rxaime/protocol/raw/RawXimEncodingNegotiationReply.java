/*
 * Carries the result of encoding negotiation for one input method: a category and an index. It
 * reads the body and writes the full message, with the index treated as a signed 16-bit value on
 * output.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimEncodingNegotiationReply implements IXimReply {

    private final int inputMethodID;
    private final int category;
    private final int index;

    public RawXimEncodingNegotiationReply(int inputMethodID,int category,int index){

        this.inputMethodID = inputMethodID;
        this.category = category;
        this.index = index;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_ENCODING_NEGOTIATION_REPLY;
    }

    @Override
    public void debug(ProtocolDebugBuilder pdb) {

        pdb.decimal("input-method-ID",this.inputMethodID);
        pdb.decimal("category",this.category);
        pdb.decimal("index",this.index);
    }


    /**
     * Consumes three CARD16 values and 2 padding bytes, 8 bytes in all, which matches the written
     * length of 2.
     */
    public static RawXimEncodingNegotiationReply read(XByteBuffer b) {

        int inputMethodID = b.getCARD16();
        int category = b.getCARD16();
        int index = b.getCARD16();
        b.skipPAD16();

        return new RawXimEncodingNegotiationReply(inputMethodID,category,index);
    }

    /**
     * Length 2 covers 8 body bytes: method ID, category, index and a zero pad.
     */
    public void write(XByteBuffer b){

        b.putCARD8((short)this.getOpCode().ordinal());
        b.putCARD8((short)0);
        b.putCARD16(2); //length
        b.putCARD16(this.inputMethodID);
        b.putCARD16(this.category);
        // Written as INT16, so an index of -1 goes out as 0xFFFF. read returns that same field as
        // an unsigned CARD16.
        b.putINT16((short)this.index);
        b.putCARD16(0);
    }
}
