/*
 * Builds, parses and compresses the X connection setup request: a byte-order marker, protocol
 * version, and the authorization name and data with their lengths. create builds a fresh setup
 * from a Java ByteOrder, readBody takes the already-parsed byte order and basics and reads only
 * the two authorization lists, and decode rebuilds the whole request from the compressed stream.
 * encode writes the same fields in decode's order so that the two stay aligned. The result is
 * always wrapped in a new envelope around a RawConnectionSetupRequest.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBYTE_ORDER;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_BASICS;
import com.meldavex.rx.xserver.clientconnector.request.RawConnectionSetupRequest;

import java.nio.ByteOrder;

public class ConnectionSetupRequestEnvelope
    extends XRequestEnvelope<RawConnectionSetupRequest>
{
    public static ConnectionSetupRequestEnvelope create(int clientIndex, ByteOrder byteOrder, byte[] authName, byte[] authData)
    {
        RawBYTE_ORDER rawByteOrder;
        // Any order other than LITTLE_ENDIAN, including null, gets the 'B' marker.
        if (byteOrder == ByteOrder.LITTLE_ENDIAN)
        {
            rawByteOrder = new RawBYTE_ORDER((byte)'l');
        }
        else
        {
            rawByteOrder = new RawBYTE_ORDER((byte)'B');
        }
        // Protocol version 11.0
        RawConnectionSetupRequest request = new RawConnectionSetupRequest(clientIndex, rawByteOrder,
            new RawCONNECTION_BASICS(11, 0, authName.length, authData.length),
            authName, authData);
        ConnectionSetupRequestEnvelope result = new ConnectionSetupRequestEnvelope(request);
        return result;
    }

    //region Static Body Reader
    /**
     * Reads in the body of the request from the input buffer and returns a constructed ConnectionSetupRequestEnvelope.
     * This routine does not read in the byte order or the connection basics; only the authorization name and data
     * with their padding are read.
     * @param clientIndex Client index.
     * @param buffer Buffer to read from.
     * @param byteOrder Byte order.
     * @param basics Basics.
     * @return Deserialized packet.
     */
    public static ConnectionSetupRequestEnvelope readBody(int clientIndex, XByteBuffer buffer, RawBYTE_ORDER byteOrder, RawCONNECTION_BASICS basics)
    {
        // Each list is followed by pad bytes up to a multiple of 4, so the reads must happen in
        // this order: name, its pad, data, its pad.
        byte[] authName = new byte[basics.nameLength];
        buffer.get(authName);
        buffer.skipPad(basics.nameLength, 4);
        byte[] authData = new byte[basics.dataLength];
        buffer.get(authData);
        buffer.skipPad(basics.dataLength, 4);
        RawConnectionSetupRequest request = new RawConnectionSetupRequest(clientIndex, byteOrder, basics, authName, authData);
        ConnectionSetupRequestEnvelope result = new ConnectionSetupRequestEnvelope(request);
        return result;
    }
    //endregion

    //region Static Decoder
    public static ConnectionSetupRequestEnvelope decode(ForwarderClientState client, XDecodeBuffer buffer)
    {
        // Unlike readBody, every field comes from the compressed stream, and the lists carry no
        // padding; the lengths read here set how many list bytes follow.
        byte rawByteOrder = buffer.decodeCARD8asByte();
        int protocolMajorVersion = buffer.decodeCARD16();
        int protocolMinorVersion = buffer.decodeCARD16();
        int nameLength = buffer.decodeCARD16();
        int dataLength = buffer.decodeCARD16();
        byte[] authorizationProtocolName = buffer.decodeLISTofINT8(nameLength);
        byte[] authorizationProtocolData = buffer.decodeLISTofINT8(dataLength);
        RawConnectionSetupRequest request = new RawConnectionSetupRequest(client.index, new RawBYTE_ORDER(rawByteOrder),
            new RawCONNECTION_BASICS(protocolMajorVersion, protocolMinorVersion, nameLength, dataLength),
            authorizationProtocolName, authorizationProtocolData);
        ConnectionSetupRequestEnvelope result = new ConnectionSetupRequestEnvelope(request);
        return result;
    }
    //endregion

    public ConnectionSetupRequestEnvelope(RawConnectionSetupRequest request)
    {
        super(request);
    }

    /**
     * Connection setup is sent before any numbered request, so it has no sequence number of its
     * own.
     */
    public boolean hasSequenceNumber()
    {
        return false;
    }

    public int getSize()
    {
        // The 12 fixed bytes hold the byte order, version and list lengths; each authorization
        // list then adds its length plus the pad to its 4-byte boundary.
        return 12 +
            request.basics.nameLength + XByteBuffer.pad(request.basics.nameLength) +
            request.basics.dataLength + XByteBuffer.pad(request.basics.dataLength);
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Writes the name, its pad, the data and its pad, in the same order readBody consumes
        // them.
        XByteBuffer pos = buffer.need(getSize());
        pos.put(request.authorizationProtocolName);
        pos.skipPAD8(XByteBuffer.pad(request.basics.nameLength));
        pos.put(request.authorizationProtocolData);
        pos.skipPAD8(XByteBuffer.pad(request.basics.dataLength));
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // All setup fields are encoded without caches
        buffer.encodeINT8(request.rawByteOrder.rawByteOrder);
        // The field order (byte order, major, minor, name length, data length, name, data) must
        // match decode exactly, because the stream has no field tags.
        buffer.encodeCARD16(request.basics.protocolMajorVersion);
        buffer.encodeCARD16(request.basics.protocolMinorVersion);
        buffer.encodeCARD16(request.basics.nameLength);
        buffer.encodeCARD16(request.basics.dataLength);
        buffer.encodeLISTofINT8(request.authorizationProtocolName);
        buffer.encodeLISTofINT8(request.authorizationProtocolData);
    }
}
