/*
 * Carries the input method and input context IDs of a destroy-IC reply. It decodes them from a
 * 4-byte body and writes the full message with its header.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimDestroyICReply implements IXimReply{

    private final int inputMethodID;
    private final int inputContextID;

    public RawXimDestroyICReply(int inputMethodID,int inputContextID){

        this.inputMethodID = inputMethodID;
        this.inputContextID = inputContextID;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_DESTROY_IC_REPLY;
    }

    @Override
    public void debug(ProtocolDebugBuilder pdb) {

        pdb.decimal("input-method-ID",this.inputMethodID);
        pdb.decimal("input-context-ID",this.inputContextID);
    }
    /**
     * Consumes exactly two CARD16 fields, method ID first.
     */
    public static RawXimDestroyICReply read(XByteBuffer b) {

        int inputMethodID = b.getCARD16();
        int inputContextID = b.getCARD16();

        return new RawXimDestroyICReply(inputMethodID,inputContextID);
    }
    /**
     * The header is the opcode ordinal, a zero byte and a length of 1; the two CARD16 IDs fill
     * that one 4-byte unit.
     */
    public void write(XByteBuffer b){

        b.putCARD8((short)this.getOpCode().ordinal());
        b.putCARD8((short)0);
        b.putCARD16(1); //length
        b.putCARD16(this.inputMethodID);
        b.putCARD16(this.inputContextID);
    }
}
