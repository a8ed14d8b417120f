/*
 * A disconnect reply that has no body fields, so only the 4-byte header is written.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimDisconnectReply implements IXimReply {


    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_DISCONNECT_REPLY;
    }

    @Override
    public void debug(ProtocolDebugBuilder pdb) {

    }

    /**
     * Consumes nothing, since the message carries no fields.
     */
    public static RawXimDisconnectReply read(XByteBuffer b){

        return new RawXimDisconnectReply();
    }

    /**
     * Length 0 means no body follows the header.
     */
    public void write(XByteBuffer b){

        b.putCARD8((short)this.getOpCode().ordinal());
        b.putCARD8((short)0);
        b.putCARD16(0);  //length
    }
}
