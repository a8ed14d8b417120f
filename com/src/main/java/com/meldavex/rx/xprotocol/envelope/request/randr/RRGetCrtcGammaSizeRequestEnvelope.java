/*
 * Converts a RandR GetCrtcGammaSize request, whose only field is a CRTC id, between the plain X
 * wire body (readBody, writeBody), a compact bit stream for the forwarder (decode, encode) and a
 * remapped copy for replay (factory.translate). The static methods do the work on a raw request
 * value, and the instance methods pass the wrapped request to them. The factory ties the RANDR
 * major opcode and the RRGetCrtcGammaSize minor opcode to these routines, and it flags the request
 * as synchronous and sequence-numbered.
 */
package com.meldavex.rx.xprotocol.envelope.request.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetCrtcGammaSizeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Holds one raw request, which the parent keeps in the request field that the instance methods
 * below use.
 */
public final class RRGetCrtcGammaSizeRequestEnvelope extends XRequestEnvelope<RawRRGetCrtcGammaSizeRequest> {

    public static RRGetCrtcGammaSizeRequestEnvelope create(
        final int clientIndex,
        final long sequenceNumber,
        RawCRTC crtc) {
        RawRRGetCrtcGammaSizeRequest requestData = new RawRRGetCrtcGammaSizeRequest(clientIndex, sequenceNumber, crtc);
        return new RRGetCrtcGammaSizeRequestEnvelope(requestData);
    }

    /**
     * Reads the fixed 4-byte body as one CARD32 CRTC id, taken from the buffer's current position.
     */
    public static RRGetCrtcGammaSizeRequestEnvelope readBody(
        final int clientIndex,
        final long sequenceNumber,
        XByteBuffer buffer
    ) throws ErrorException {
        RawCRTC crtc;
        crtc = new RawCRTC(buffer.getCARD32asInt());
        RawRRGetCrtcGammaSizeRequest requestData = new RawRRGetCrtcGammaSizeRequest(clientIndex, sequenceNumber, crtc);
        return new RRGetCrtcGammaSizeRequestEnvelope(requestData);
    }

    public static void writeBody(RawRRGetCrtcGammaSizeRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.crtc.xid);
    }

    public static RRGetCrtcGammaSizeRequestEnvelope decode(final long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, final XDecodeBuffer buffer) {
        RawCRTC crtc;

// A one-bit flag written by encode gives the id's width. 1 means a full 32-bit value follows and 0
// means 29 bits. The flag has to be read before the value so the order matches encode.
crtc = new RawCRTC((buffer.readLowOrderNBits(1) == 1) ? (buffer.decodeCARD32asInt(32)) : (buffer.decodeCARD32asInt(29)));

        // The client index comes from the forwarder's client state, not from the stream.
        RawRRGetCrtcGammaSizeRequest requestData = new RawRRGetCrtcGammaSizeRequest(clientCache.index, sequenceNumber, crtc);
        return new RRGetCrtcGammaSizeRequestEnvelope(requestData);
    }

    public static void encode(final RawRRGetCrtcGammaSizeRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        // 0xE0000000 masks the top three bits. If any of them is set, the id needs all 32 bits.
        // For example, 0x00400001 costs 1 + 29 bits and 0xE0000001 costs 1 + 32.
        if ((request.crtc.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.crtc.xid, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.crtc.xid, 29);
        }
    }

    /**
     * Registry entry for this request type. readBody ignores detail and length because the body
     * layout is fixed.
     */
    public static final IRequestFactory<RawRRGetCrtcGammaSizeRequest> factory = new IRequestFactory<RawRRGetCrtcGammaSizeRequest>() {
        public OpCode getMajorOpCode() {
            return OpCode.RANDR;
        }

        public Enum getMinorOpCode() {
            return RandROpCode.RRGetCrtcGammaSize;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public RRGetCrtcGammaSizeRequestEnvelope create(RawRRGetCrtcGammaSizeRequest request) {
            return new RRGetCrtcGammaSizeRequestEnvelope(request);
        }

        public RRGetCrtcGammaSizeRequestEnvelope readBody(int clientIndex, final long sequenceNumber, final byte detail, final int length, XByteBuffer buffer) throws ErrorException {
            return RRGetCrtcGammaSizeRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public RRGetCrtcGammaSizeRequestEnvelope decode(final long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return RRGetCrtcGammaSizeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Only the CRTC id is mapped through the translator. The client index and sequence number
        // are replaced with the translator's current values.
        public RawRRGetCrtcGammaSizeRequest translate(RawRRGetCrtcGammaSizeRequest data, ITranslator translator) {
RawCRTC crtc = new RawCRTC(translator.translateXID(data.crtc.xid));
            return new RawRRGetCrtcGammaSizeRequest(translator.getClientIndex(), translator.getSequenceNumber(), crtc);
        }
    };

    public RRGetCrtcGammaSizeRequestEnvelope(final RawRRGetCrtcGammaSizeRequest request) {
        super(request);
    }

    public boolean isSynchronous() {
        return true;
    }

    /**
     * Total size in bytes: the 4-byte body plus 4 bytes, which matches the standard X request
     * header.
     */
    public int getSize() {
        return 8;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the 4 body bytes before they are written.
        XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

}
