/*
 * Converts a RandR GetCrtcInfo request, a CRTC id plus a configuration timestamp, between the
 * plain X wire body, a compact bit stream for the forwarder and a remapped copy for replay.
 * readBody and writeBody handle the two CARD32 fields in a fixed order. decode and encode bit-pack
 * the id by its width and pass the timestamp through a timestamp cache kept in the forwarder's
 * client state. The factory registers these routines under the RANDR major opcode and the
 * RRGetCrtcInfo minor opcode as a synchronous request that carries a sequence number.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetCrtcInfoRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRGetCrtcInfoRequestEnvelope extends XRequestEnvelope<RawRRGetCrtcInfoRequest> {

    public static RRGetCrtcInfoRequestEnvelope create(
        final int clientIndex,
        final long sequenceNumber,
        RawCRTC crtc,
        RawTIMESTAMP configTimestamp) {
        RawRRGetCrtcInfoRequest requestData = new RawRRGetCrtcInfoRequest(clientIndex, sequenceNumber, crtc, configTimestamp);
        return new RRGetCrtcInfoRequestEnvelope(requestData);
    }

    /**
     * Consumes 8 bytes in wire order, the CRTC id first and the timestamp second. writeBody must
     * keep the same order.
     */
    public static RRGetCrtcInfoRequestEnvelope readBody(
        final int clientIndex,
        final long sequenceNumber,
        XByteBuffer buffer
    ) throws ErrorException {
        RawCRTC crtc;
        crtc = new RawCRTC(buffer.getCARD32asInt());
        RawTIMESTAMP configTimestamp;
        configTimestamp = new RawTIMESTAMP(buffer.getCARD32asInt());
        RawRRGetCrtcInfoRequest requestData = new RawRRGetCrtcInfoRequest(clientIndex, sequenceNumber, crtc, configTimestamp);
        return new RRGetCrtcInfoRequestEnvelope(requestData);
    }

    public static void writeBody(RawRRGetCrtcInfoRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.crtc.xid);
        buffer.putCARD32asInt(request.configTimestamp.value);
    }

    public static RRGetCrtcInfoRequestEnvelope decode(final long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, final XDecodeBuffer buffer) {
        RawCRTC crtc;

// The flag bit says whether 32 or 29 bits of id follow. It must come first, as encode writes it
// first.
crtc = new RawCRTC((buffer.readLowOrderNBits(1) == 1) ? (buffer.decodeCARD32asInt(32)) : (buffer.decodeCARD32asInt(29)));
        RawTIMESTAMP configTimestamp;
        // The timestamp is decoded against the shared timestampCache in the client's common
        // request cache. Decoding depends on that cache being in the same state as the one encode
        // used for this value.
        configTimestamp = new RawTIMESTAMP(buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32));

        // The client index is taken from clientCache.index, so the decoded request belongs to the
        // forwarder's client and not to any value in the stream.
        RawRRGetCrtcInfoRequest requestData = new RawRRGetCrtcInfoRequest(clientCache.index, sequenceNumber, crtc, configTimestamp);
        return new RRGetCrtcInfoRequestEnvelope(requestData);
    }

    /**
     * The output is the id flag and the id (29 or 32 bits, chosen by the top-three-bit test), then
     * the cached timestamp. An id of 0x1FFFFFFF, for instance, fits in 29 bits and gets flag 0,
     * while 0x20000000 sets bit 29 and gets flag 1 and 32 bits.
     */
    public static void encode(final RawRRGetCrtcInfoRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        if ((request.crtc.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.crtc.xid, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.crtc.xid, 29);
        }buffer.encodeCARD32asInt(request.configTimestamp.value, clientCache.requestCache.commonCache.timestampCache, 32);
    }

    /**
     * readBody drops detail and length because the body is always two CARD32 values.
     */
    public static final IRequestFactory<RawRRGetCrtcInfoRequest> factory = new IRequestFactory<RawRRGetCrtcInfoRequest>() {
        public OpCode getMajorOpCode() {
            return OpCode.RANDR;
        }

        public Enum getMinorOpCode() {
            return RandROpCode.RRGetCrtcInfo;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public RRGetCrtcInfoRequestEnvelope create(RawRRGetCrtcInfoRequest request) {
            return new RRGetCrtcInfoRequestEnvelope(request);
        }

        public RRGetCrtcInfoRequestEnvelope readBody(int clientIndex, final long sequenceNumber, final byte detail, final int length, XByteBuffer buffer) throws ErrorException {
            return RRGetCrtcInfoRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public RRGetCrtcInfoRequestEnvelope decode(final long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return RRGetCrtcInfoRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // The CRTC id is remapped and the client index and sequence number come from the
        // translator, but the configuration timestamp is reused unchanged from the source request.
        public RawRRGetCrtcInfoRequest translate(RawRRGetCrtcInfoRequest data, ITranslator translator) {
RawCRTC crtc = new RawCRTC(translator.translateXID(data.crtc.xid));
            return new RawRRGetCrtcInfoRequest(translator.getClientIndex(), translator.getSequenceNumber(), crtc, data.configTimestamp);
        }
    };

    public RRGetCrtcInfoRequestEnvelope(final RawRRGetCrtcInfoRequest request) {
        super(request);
    }

    public boolean isSynchronous() {
        return true;
    }

    /**
     * 12 bytes in all: the 8-byte body plus 4 bytes, the size of the standard X request header.
     */
    public int getSize() {
        return 12;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves the 8 body bytes, one CARD32 for each field.
        XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

}
