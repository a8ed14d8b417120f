/*
 * Decodes the body of a close request, which holds only an input method ID. The object exposes its
 * opcode and prints the ID for debugging.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimCloseRequest implements IRawXimProtocol {

    public final int inputMethodID;

    public RawXimCloseRequest(int inputMethodID){

        this.inputMethodID = inputMethodID;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_CLOSE;
    }

    @Override
    public void debug(ProtocolDebugBuilder pdb) {
        pdb.decimal("input-method-ID",this.inputMethodID);
    }

    /**
     * Reads the CARD16 ID and skips 2 padding bytes, consuming exactly 4 bytes.
     */
    public static RawXimCloseRequest read(XByteBuffer b){

        int inputMethodID = b.getCARD16();
        b.skipPAD16();

        return new RawXimCloseRequest(inputMethodID);
    }
}
