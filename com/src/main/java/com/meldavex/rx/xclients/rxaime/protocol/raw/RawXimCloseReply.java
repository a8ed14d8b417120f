/*
 * Carries the input method ID of a close reply. It reads the body from a buffer and writes the
 * full message with a 4-byte header.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimCloseReply implements IXimReply {

    public final int inputMethodID;

    public RawXimCloseReply(int inputMethodID){

        this.inputMethodID = inputMethodID;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_CLOSE_REPLY;
    }

    @Override
    public void debug(ProtocolDebugBuilder pdb) {

        pdb.decimal("input-method-ID",this.inputMethodID);
    }
    /**
     * Starts at the body: the opcode and length are not read here. The 2 padding bytes after the
     * ID are skipped so the buffer ends on the 4-byte body boundary.
     */
    public static RawXimCloseReply read(XByteBuffer b){

        int inputMethodID = b.getCARD16();
        b.skipPAD16();

        return new RawXimCloseReply(inputMethodID);
    }
    /**
     * The header is the opcode enum's ordinal, a zero byte and a length of 1, meaning one 4-byte
     * unit. The body is the CARD16 ID plus a zero CARD16 pad.
     */
    public void write(XByteBuffer b){

        b.putCARD8((short)this.getOpCode().ordinal());
        b.putCARD8((short)0);
        b.putCARD16(1); //length
        b.putCARD16(this.inputMethodID);
        b.putCARD16(0);
    }
}
