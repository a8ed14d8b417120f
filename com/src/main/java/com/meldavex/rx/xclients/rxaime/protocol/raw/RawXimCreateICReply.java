/*
 * Carries the input method and input context IDs of a create-IC reply. It decodes them from a body
 * and writes the full message with its header.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimCreateICReply implements IXimReply {

    private final int inputMethodID;
    private final int inputContextID;

    public RawXimCreateICReply(int inputMethodID,int inputContextID){

        this.inputMethodID = inputMethodID;
        this.inputContextID = inputContextID;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_CREATE_IC_REPLY;
    }

    @Override
    public void debug(ProtocolDebugBuilder pdb) {

        pdb.decimal("input-method-ID",this.inputMethodID);
        pdb.decimal("input-context-ID",this.inputContextID);
    }

    /**
     * Reads two CARD16 values, method ID then context ID, with no padding.
     */
    public static RawXimCreateICReply read(XByteBuffer b) {

        int inputMethodID = b.getCARD16();
        int inputContextID = b.getCARD16();

        return new RawXimCreateICReply(inputMethodID,inputContextID);
    }

    /**
     * The length of 1 counts one 4-byte unit, which is the two CARD16 IDs.
     */
    public void write(XByteBuffer b){

        b.putCARD8((short)this.getOpCode().ordinal());
        b.putCARD8((short)0);
        b.putCARD16(1); //length
        b.putCARD16(this.inputMethodID);
        b.putCARD16(this.inputContextID);
    }
}
