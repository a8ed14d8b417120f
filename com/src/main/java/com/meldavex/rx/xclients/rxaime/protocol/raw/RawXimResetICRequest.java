/*
 * Decodes a reset request for one input context, which carries only the input-method ID and the
 * input-context ID, into public final fields. It is only read here, and debug prints both IDs.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/*
   C->S: XIM_RESET_IC
       CARD16                  input-method-ID
       CARD16                  input-context-ID
S->C: XIM_RESET_IC_REPLY
       CARD16                  input-method-ID
       CARD16                  input-context-ID
       STRING8                 committed-preedit-string
*/

public class RawXimResetICRequest implements IRawXimProtocol {

    public final int inputMethodID;
    public final int inputContextID;

    public RawXimResetICRequest(int inputMethodID, int inputContextID) {
        this.inputMethodID = inputMethodID;
        this.inputContextID = inputContextID;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_RESET_IC;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder) {
        builder.decimal("input-method-ID",inputMethodID);
        builder.decimal("input-context-ID",inputContextID);
    }

    /**
     * Expects the buffer just past the header and reads the two CARD16 IDs and nothing more, since
     * the request body is 4 bytes.
     */
    public static RawXimResetICRequest read(XByteBuffer buffer) {
        int inputMethodID = buffer.getCARD16();
        int inputContextID = buffer.getCARD16();
        return new RawXimResetICRequest(inputMethodID,inputContextID);
    }
}
