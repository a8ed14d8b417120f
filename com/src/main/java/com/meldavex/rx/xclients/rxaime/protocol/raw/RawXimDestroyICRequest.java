/*
 * Decodes the body of a destroy-IC request, holding an input method ID and an input context ID. It
 * prints both IDs for debugging.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimDestroyICRequest implements IRawXimProtocol {

    public final int inputMethodID;
    public final int inputContextID;

    public RawXimDestroyICRequest(int inputMethodID,int inputContextID){

        this.inputMethodID = inputMethodID;
        this.inputContextID = inputContextID;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_DESTROY_IC;
    }

    @Override
    public void debug(ProtocolDebugBuilder pdb) {

        pdb.decimal("input-method-ID",this.inputMethodID);
        pdb.decimal("input-context-ID",this.inputContextID);
    }
    /**
     * Reads method ID then context ID as CARD16 values; no padding follows.
     */
    public static RawXimDestroyICRequest read(XByteBuffer b) {

        int inputMethodID = b.getCARD16();
        int inputContextID = b.getCARD16();

        return new RawXimDestroyICRequest(inputMethodID,inputContextID);
    }
}
