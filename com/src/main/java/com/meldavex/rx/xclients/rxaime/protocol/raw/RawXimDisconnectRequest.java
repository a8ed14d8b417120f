/*
 * A disconnect request with no fields; it reports only its opcode.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimDisconnectRequest implements IRawXimProtocol {


    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_DISCONNECT;
    }

    @Override
    public void debug(ProtocolDebugBuilder pdb) {

    }

    /**
     * Reads no bytes from the buffer.
     */
    public static RawXimDisconnectRequest read(XByteBuffer b){

        return new RawXimDisconnectRequest();
    }
}
