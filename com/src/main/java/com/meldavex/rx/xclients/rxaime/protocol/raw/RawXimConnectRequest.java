/*
 * Decodes a connect request: the byte order, the client protocol versions and a counted list of
 * authentication protocol names. The byte order is set on the buffer before any multi-byte field
 * is read.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofSTRING;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.nio.ByteOrder;

public class RawXimConnectRequest implements IRawXimProtocol {

    public final ByteOrder byteOrder;
    public final int clientMajorProtocolVersion;
    public final int clientMinorProtocolVersion;
    /**
     * Kept alongside the list because it is the count the list was parsed with.
     */
    public final int nAuthProtocolNames;
    public final LISTofSTRING authProtocolNames;

    public RawXimConnectRequest(ByteOrder byteOrder,int major,int minor, int nAuthProtocolNames,LISTofSTRING authProtocolNames){

        this.byteOrder = byteOrder;
        this.clientMajorProtocolVersion = major;
        this.clientMinorProtocolVersion = minor;
        this.nAuthProtocolNames = nAuthProtocolNames;
        this.authProtocolNames = authProtocolNames;
    }

    /**
     * The first byte decides the byte order for the rest of the message, so it must be read before
     * the CARD16 fields.
     */
    public static RawXimConnectRequest read(XByteBuffer b){

        byte byteOrderByte = b.get();
        // Only the value 66 selects big-endian; any other byte, including 0, selects
        // little-endian.
        ByteOrder bo = (byteOrderByte == 66) ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
        // Passed to the buffer before the version fields, so they and the list decode in the order
        // the sender chose.
        b.order(bo);
        b.skipPAD8(1);

        int major = b.getCARD16();
        int minor = b.getCARD16();
        int nAuthProtocolNames = b.getCARD16();

        // The list parser is given the count just read, so the name count drives how many strings
        // are consumed.
        LISTofSTRING strings = LISTofSTRING.read(b,nAuthProtocolNames);

        return new RawXimConnectRequest(bo,major,minor,nAuthProtocolNames,strings);
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_CONNECT;
    }

    @Override
    public void debug(ProtocolDebugBuilder pdb) {
        pdb.description("byte-order",this.byteOrder.toString());
        pdb.decimal("major",this.clientMajorProtocolVersion);
        pdb.decimal("minor",this.clientMinorProtocolVersion);
        this.authProtocolNames.debug(pdb,"auth-protocol-names");
    }
}
