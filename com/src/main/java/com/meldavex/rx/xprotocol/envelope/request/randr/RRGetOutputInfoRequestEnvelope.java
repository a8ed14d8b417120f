/*
 * Carries a RandR GetOutputInfo request, made of an output XID and a configuration timestamp,
 * between three forms: the 8-byte wire body used by readBody and writeBody, the compressed bit
 * stream used by encode and decode, and a replayed copy made by the factory's translate. The
 * factory exposes the RANDR major opcode and the RRGetOutputInfo minor opcode, so generic request
 * handling can send parsing and decoding here. In the compressed form the output XID is coded
 * without a cache, while the timestamp goes through the per-client common timestamp cache. For
 * this reason encode and decode must keep the same field order and cache use.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetOutputInfoRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRGetOutputInfoRequestEnvelope extends XRequestEnvelope<RawRRGetOutputInfoRequest> {
    public static final IRequestFactory<RawRRGetOutputInfoRequest> factory = new IRequestFactory<RawRRGetOutputInfoRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RANDR;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return RandROpCode.RRGetOutputInfo;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return true;
        }

        @Override
        public RRGetOutputInfoRequestEnvelope create(RawRRGetOutputInfoRequest request) {
            return new RRGetOutputInfoRequestEnvelope(request);
        }

        // detail and length are not used, since the body is always an output XID followed by a
        // timestamp.
        @Override
        public RRGetOutputInfoRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return RRGetOutputInfoRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public RRGetOutputInfoRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return RRGetOutputInfoRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawRRGetOutputInfoRequest translate(RawRRGetOutputInfoRequest request, ITranslator translator) {
            // Only the output XID is remapped. The configuration timestamp object is passed
            // through as is, and the client index and sequence number are taken from the
            // translator.
            int output = translator.translateXID(request.output.xid);
            return new RawRRGetOutputInfoRequest(translator.getClientIndex(), translator.getSequenceNumber(), new RawOUTPUT(output), request.configTimestamp);
        }
    };

    public static RRGetOutputInfoRequestEnvelope create(int clientIndex, long sequenceNumber, RawOUTPUT output, RawTIMESTAMP configTimestamp) {
        RawRRGetOutputInfoRequest request = new RawRRGetOutputInfoRequest(clientIndex, sequenceNumber, output, configTimestamp);
        return new RRGetOutputInfoRequestEnvelope(request);
    }

    /**
     * Reads two 4-byte fields in wire order: the output XID, then the configuration timestamp.
     */
    public static RRGetOutputInfoRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int outputXid = buffer.getCARD32asInt();
        RawOUTPUT output = new RawOUTPUT(outputXid);

        int configTimestampValue = buffer.getCARD32asInt();
        RawTIMESTAMP configTimestamp = new RawTIMESTAMP(configTimestampValue);
        RawRRGetOutputInfoRequest request = new RawRRGetOutputInfoRequest(clientIndex, sequenceNumber, output, configTimestamp);
        return new RRGetOutputInfoRequestEnvelope(request);
    }

    public static void writeBody(RawRRGetOutputInfoRequest request, XByteBuffer buffer) {
        // Emits the fields in the order and widths that readBody expects.
        buffer.putCARD32asInt(request.output.xid);
        buffer.putCARD32asInt(request.configTimestamp.value);
    }

    public static RRGetOutputInfoRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int outputXid;
        // The 1-bit flag written by encode selects a plain 32-bit or 29-bit coding of the output
        // XID. No cache is consulted here.
        if(buffer.readLowOrderNBits(1) == 1) {
            outputXid = buffer.decodeCARD32asInt(32);
        }
        else {
            outputXid = buffer.decodeCARD32asInt(29);
        }
        RawOUTPUT output= new RawOUTPUT(outputXid);

        // The timestamp is always coded with 32 bits through the shared timestamp cache, which
        // encode uses at the same point in the stream.
        int timestampValue = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
        RawTIMESTAMP configTimestamp = new RawTIMESTAMP(timestampValue);
        RawRRGetOutputInfoRequest request = new RawRRGetOutputInfoRequest(clientCache.index, sequenceNumber, output, configTimestamp);
        return new RRGetOutputInfoRequestEnvelope(request);
    }

    public static void encode(RawRRGetOutputInfoRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // If any of the top three bits is set, the XID cannot fit in 29 bits. 0x1FFFFFFF is the
        // largest 29-bit value, so 0x20000000 gets flag 1 and 32 bits, while 0x1FFFFFFF gets flag
        // 0 and 29 bits.
        if((request.output.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.output.xid, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.output.xid, 29);
        }

        buffer.encodeCARD32asInt(request.configTimestamp.value, clientCache.requestCache.commonCache.timestampCache, 32);
    }

    public RRGetOutputInfoRequestEnvelope(RawRRGetOutputInfoRequest aRequest) {
        super(aRequest);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // 12 bytes in total, of which writeBody reserves and fills the 8-byte body.
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> sink){
        XByteBuffer out = sink.need(8);
        writeBody(request, out);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
