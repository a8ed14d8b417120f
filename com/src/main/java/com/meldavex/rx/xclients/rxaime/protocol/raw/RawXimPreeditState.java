/*
 * Decodes a preedit state notice, which holds two IDs and a 32-bit state code; it is only read,
 * never written here. debug maps codes 0, 1 and 2 to unknown, enable and disable.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimPreeditState implements IRawXimProtocol {

    private final int inputMethodID;
    private final int inputContextID;
    private final int state;

    public RawXimPreeditState(int inputMethodID, int inputContextID, int state) {
        this.inputMethodID = inputMethodID;
        this.inputContextID = inputContextID;
        this.state = state;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_PREEDITSTATE;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder) {
        builder.decimal("input-method-ID", inputMethodID);
        builder.decimal("input-context-ID", inputContextID);
        switch(state){
            case 0: builder.description("preedit state", "unknown"); break;
            case 1: builder.description("preedit state", "enable"); break;
            case 2: builder.description("preedit state", "disable"); break;
            // Codes outside 0 to 2 are still shown as their plain number, so unexpected values
            // stay visible in traces.
            default: builder.decimal("preedit state", state);
        }
    }

    /**
     * Reads from just after the header: a CARD16 input-method ID, a CARD16 input-context ID, then
     * a CARD32 state.
     */
    public static RawXimPreeditState read(XByteBuffer buf){

        int inputMethodID = buf.getCARD16();
        int inputContextID = buf.getCARD16();
        int state = buf.getCARD32asInt();

        return new RawXimPreeditState(inputMethodID,inputContextID,state);
    }
}
