/*
 * Carries the major and minor protocol versions of a connect reply. It decodes them from a body
 * and writes the complete message with its header.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimConnectReply implements IXimReply {

    private final int majorProtocolVersion;
    private final int minorProtocolVersion;

    public RawXimConnectReply(int majorProtocolVersion,int minorProtocolVersion){

        this.majorProtocolVersion = majorProtocolVersion;
        this.minorProtocolVersion = minorProtocolVersion;
    }

    public int getMajorProtocolVersion(){
        return this.majorProtocolVersion;
    }

    public int getMinorProtocolVersion(){
        return this.minorProtocolVersion;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_CONNECT_REPLY;
    }

    @Override
    public void debug(ProtocolDebugBuilder pdb) {

        pdb.decimal("major protocol version",this.majorProtocolVersion);
        pdb.decimal("minor protocol version",this.minorProtocolVersion);
    }

    /**
     * Reads the two CARD16 versions in order, major first; no header or padding is consumed.
     */
    public static RawXimConnectReply read(XByteBuffer b){

        int major = b.getCARD16();
        int minor = b.getCARD16();
        return new RawXimConnectReply(major,minor);
    }

    /**
     * The length of 1 covers exactly the two CARD16 version fields that follow the 4-byte header.
     */
    public void write(XByteBuffer b){

        b.putCARD8((short)this.getOpCode().ordinal());
        b.putCARD8((short)0);
        b.putCARD16(1); //length
        b.putCARD16(this.majorProtocolVersion);
        b.putCARD16(this.minorProtocolVersion);
    }
}
