/*
 * Converts a RandR GetCrtcTransform request, which carries one CRTC id, between its plain X wire
 * body, a bit-packed form for the forwarder and a replay copy with a remapped id. Reading and
 * writing the wire body move a single CARD32. Encoding writes a one-bit width flag and then 29 or
 * 32 bits of the id, and decoding reads them back in that order. The factory binds the RANDR major
 * opcode and the RRGetCrtcTransform minor opcode to these routines and marks the request as
 * synchronous, with a sequence number.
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
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetCrtcTransformRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps one raw request. The instance methods forward the stored request to the static routines.
 */
public final class RRGetCrtcTransformRequestEnvelope extends XRequestEnvelope<RawRRGetCrtcTransformRequest> {

    public static RRGetCrtcTransformRequestEnvelope create(
        final int clientIndex,
        final long sequenceNumber,
        RawCRTC crtc) {
        RawRRGetCrtcTransformRequest requestData = new RawRRGetCrtcTransformRequest(clientIndex, sequenceNumber, crtc);
        return new RRGetCrtcTransformRequestEnvelope(requestData);
    }

    /**
     * The body is one CARD32 CRTC id, so exactly 4 bytes are consumed.
     */
    public static RRGetCrtcTransformRequestEnvelope readBody(
        final int clientIndex,
        final long sequenceNumber,
        XByteBuffer buffer
    ) throws ErrorException {
        RawCRTC crtc;
        crtc = new RawCRTC(buffer.getCARD32asInt());
        RawRRGetCrtcTransformRequest requestData = new RawRRGetCrtcTransformRequest(clientIndex, sequenceNumber, crtc);
        return new RRGetCrtcTransformRequestEnvelope(requestData);
    }

    public static void writeBody(RawRRGetCrtcTransformRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.crtc.xid);
    }

    public static RRGetCrtcTransformRequestEnvelope decode(final long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, final XDecodeBuffer buffer) {
        RawCRTC crtc;

// The width flag is read before the value because encode emits it first. A flag of 1 selects 32
// bits and anything else selects 29.
crtc = new RawCRTC((buffer.readLowOrderNBits(1) == 1) ? (buffer.decodeCARD32asInt(32)) : (buffer.decodeCARD32asInt(29)));

        // The client index comes from the forwarder's client state.
        RawRRGetCrtcTransformRequest requestData = new RawRRGetCrtcTransformRequest(clientCache.index, sequenceNumber, crtc);
        return new RRGetCrtcTransformRequestEnvelope(requestData);
    }

    public static void encode(final RawRRGetCrtcTransformRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        // Any of the top three bits set (mask 0xE0000000) forces the 32-bit form. Otherwise 29
        // bits hold the whole id and 3 bits are saved. For example, 0x00000010 gives flag 0 and 29
        // bits, and 0x80000010 gives flag 1 and 32 bits.
        if ((request.crtc.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.crtc.xid, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.crtc.xid, 29);
        }
    }

    /**
     * Registry entry. readBody ignores detail and length since the body is fixed at one field.
     */
    public static final IRequestFactory<RawRRGetCrtcTransformRequest> factory = new IRequestFactory<RawRRGetCrtcTransformRequest>() {
        public OpCode getMajorOpCode() {
            return OpCode.RANDR;
        }

        public Enum getMinorOpCode() {
            return RandROpCode.RRGetCrtcTransform;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public RRGetCrtcTransformRequestEnvelope create(RawRRGetCrtcTransformRequest request) {
            return new RRGetCrtcTransformRequestEnvelope(request);
        }

        public RRGetCrtcTransformRequestEnvelope readBody(int clientIndex, final long sequenceNumber, final byte detail, final int length, XByteBuffer buffer) throws ErrorException {
            return RRGetCrtcTransformRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public RRGetCrtcTransformRequestEnvelope decode(final long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return RRGetCrtcTransformRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Returns a new request rather than changing data. The id is mapped through translateXID,
        // and the client index and sequence number come from the translator.
        public RawRRGetCrtcTransformRequest translate(RawRRGetCrtcTransformRequest data, ITranslator translator) {
RawCRTC crtc = new RawCRTC(translator.translateXID(data.crtc.xid));
            return new RawRRGetCrtcTransformRequest(translator.getClientIndex(), translator.getSequenceNumber(), crtc);
        }
    };

    public RRGetCrtcTransformRequestEnvelope(final RawRRGetCrtcTransformRequest request) {
        super(request);
    }

    public boolean isSynchronous() {
        return true;
    }

    /**
     * 8 bytes total: the 4-byte body plus 4 bytes, which matches the standard X request header.
     */
    public int getSize() {
        return 8;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks the output for exactly the 4 body bytes that writeBody fills.
        XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

}
