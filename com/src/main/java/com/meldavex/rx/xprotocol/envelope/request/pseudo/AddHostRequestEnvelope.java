/*
 * Wraps a pseudo request carrying one host entry, a protocol family and an address, and moves it
 * between the padded wire body and a compressed form. The wire body is a family byte, one pad
 * byte, a CARD16 address length and the address bytes. The compressed form drops the pad byte and
 * codes the family against ProtocolFamilyEnum. getSize and writeBody must agree, since writeBody
 * requests getSize minus 4 bytes from the output. Requests carry no sequence number, and translate
 * passes them through unchanged.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAddHostRequest;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class AddHostRequestEnvelope extends XRequestEnvelope<RawAddHostRequest>{

    /**
     * The 8 bytes cover the 4-byte header, the family, the pad byte and the CARD16 length. Then
     * come the address and the padding pad gives for its length; e.g. a 4-byte address counts 12
     * plus that padding. The size is taken from address.length while writeBody writes addrLen as
     * the length field, so the two must be equal.
     */
    public static int getSize(final RawAddHostRequest request) {
        int size = 8;
        size += request.host.address.length;
        size += XByteBuffer.pad(request.host.address.length);

        return size;
    }

    public static AddHostRequestEnvelope create(final RawHOST host) {
        final RawAddHostRequest request = new RawAddHostRequest(host);
        return new AddHostRequestEnvelope(request);
    }

    /**
     * length is not used; the CARD16 field alone decides how many address bytes are read. The
     * array is sized from that field, so addrLen and address.length always agree for requests read
     * here.
     */
    public static AddHostRequestEnvelope readBody(int length, XByteBuffer in) throws ErrorException {
        final int family = in.getCARD8asInt();
        in.skipPAD8(1);
        final int addrLen = in.getCARD16();
        byte[] address = new byte[addrLen];
        in.getLISTofINT8(address,true);
        RawHOST host = new RawHOST(family, addrLen, address);
        RawAddHostRequest request = new RawAddHostRequest(host);
        return new AddHostRequestEnvelope(request);
    }

    public static void writeBody(final RawAddHostRequest request, final XByteBuffer buffer) {
        buffer.putCARD8asInt(request.host.family);
        buffer.putPAD8(1);
        buffer.putCARD16(request.host.addrLen);
        buffer.putLISTofINT8(request.host.address, true);
    }

    public static AddHostRequestEnvelope decode(final ForwarderClientState clientCache,
                                                final XDecodeBuffer buffer) {
        // Field order must match encode: family, length, then bytes. No pad byte is read, since
        // encode writes none.
        final int family = buffer.decodeENUMasInt(ProtocolFamilyEnum.class);
        final int addrLen = buffer.decodeCARD16();
        final byte[] address = buffer.decodeLISTofINT8(addrLen);
        final RawHOST host = new RawHOST(family, addrLen, address);
        final RawAddHostRequest request = new RawAddHostRequest(host);
        return new AddHostRequestEnvelope(request);
    }

    public static void encode(final RawAddHostRequest request,
                              final ForwarderClientState clientCache,
                              final SequenceNumberQueueEntry requestCache,
                              final XEncodeBuffer buffer) {
        // The family is coded as a ProtocolFamilyEnum value, so decode must pass the same enum
        // class.
        buffer.encodeENUMasInt(request.host.family, ProtocolFamilyEnum.class);
        buffer.encodeCARD16(request.host.addrLen);
        buffer.encodeLISTofINT8(request.host.address);
    }

    public AddHostRequestEnvelope(final RawAddHostRequest request) {
        super(request);
    }

    public static final IRequestFactory<RawAddHostRequest> factory = new IRequestFactory<RawAddHostRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOAddHost;
        }

        @Override
        public boolean hasSequenceNumber() {
            return false;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public AddHostRequestEnvelope create(final RawAddHostRequest request) {
            return new AddHostRequestEnvelope(request);
        }

        @Override
        public AddHostRequestEnvelope readBody(final int clientCookie, final long sequenceNumber, final byte detail, final int length, final XByteBuffer in) throws ErrorException {
            return AddHostRequestEnvelope.readBody(length, in);
        }

        @Override
        public AddHostRequestEnvelope decode(final long sequenceNumber, SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return AddHostRequestEnvelope.decode(clientCache, buffer);
        }

        @Override
        public RawAddHostRequest translate(final RawAddHostRequest request, final ITranslator translator) {
            return request;
        }
    };

    @Override
    public final boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Subtracting 4 leaves the body after the header, which is the part this method writes.
        final int bodySize = getSize(request) - 4;
        final XByteBuffer buffer = output.need(bodySize);
        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
