/*
 * Converts X CirculateWindow requests between three forms: the X wire body (readBody/writeBody), a
 * bit-level compressed stream (encode/decode against the client's window-id cache), and a
 * translated copy for replay through the factory's translate. The envelope wraps one
 * RawCirculateWindowRequest. The static methods do the work, and the instance methods pass the
 * wrapped request to them. Two field-set classes give partial encodings: FieldSet1 keeps every
 * field and sends nothing, while FieldSet2 keeps only the direction and sends the window id.
 * Encoder and decoder must call the cache-backed methods in the same order so the window cache on
 * both sides stays in step.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawCirculateWindowRequest;
import com.meldavex.rx.xserver.dix.windowconfig.CirculateDirection;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps one CirculateWindow request; instances come from create, readBody, decode, the factory, or
 * a field set's decode.
 */
@SuppressWarnings({"unchecked"})
public final class CirculateWindowRequestEnvelope extends XRequestEnvelope<RawCirculateWindowRequest> {

    // Builds the request from plain values without reading any buffer.
    public static CirculateWindowRequestEnvelope create(int clientIndex, long sequenceNumber, int direction, RawWINDOW wid) {
        RawCirculateWindowRequest request = new RawCirculateWindowRequest(clientIndex, sequenceNumber, direction, wid);
        return new CirculateWindowRequestEnvelope(request);
    }

    // Reads the 4-byte body after the header; the direction comes from the header's detail byte,
    // not from the body.
    public static CirculateWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, XByteBuffer buffer)
            throws ErrorException {
        // Masks the signed byte to make it unsigned, so a detail of (byte) -1 gives 255 rather
        // than -1.
        int direction = detail & 0xff;
        int xid = buffer.getCARD32asInt();
        RawWINDOW wid = new RawWINDOW(xid);

        RawCirculateWindowRequest request = new RawCirculateWindowRequest(clientIndex, sequenceNumber, direction, wid);
        return new CirculateWindowRequestEnvelope(request);
    }

    public static void writeBody(RawCirculateWindowRequest request, XByteBuffer buffer) {
        // Writes only the window id; the direction travels in the header's detail byte, which this
        // method does not write.
        buffer.putCARD32asInt(request.wid.xid);
    }

    // Reads the fields in exactly the order encode writes them: direction, one flag bit, then the
    // window id in 32 or 29 bits as the flag says. The client index comes from clientCache, not
    // from the stream.
    public static CirculateWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                        ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int direction = buffer.decodeENUMasInt(CirculateDirection.class);
        // A flag of 1 means the id needed all 32 bits; 0 means it fit in 29, which saves three
        // bits.
        int xid = buffer.readLowOrderNBits(1) == 1
                  ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32)
                  : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        RawWINDOW wid = new RawWINDOW(xid);

        RawCirculateWindowRequest request = new RawCirculateWindowRequest(clientCache.index, sequenceNumber, direction, wid);
        return new CirculateWindowRequestEnvelope(request);
    }

    public static void encode(RawCirculateWindowRequest request, ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeENUMasInt(request.direction, CirculateDirection.class);

        // The mask keeps the top three bits; if any of them is set, the id cannot fit in 29 bits.
        // For example, 0x00400001 gives 0 and is sent as flag 0 plus 29 bits, while 0x20000000
        // gives nonzero and is sent as flag 1 plus 32 bits.
        if ((request.wid.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
        }
    }

    public CirculateWindowRequestEnvelope(RawCirculateWindowRequest request) {
        super(request);
    }

    // 8 bytes: the 4-byte X request header plus the 4-byte window id that writeBody adds.
    public int getSize() {
        return 8;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the 4 bytes that the static writeBody puts.
        XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

    // Returns both partial encodings, FieldSet1 first; each call builds new instances from the
    // current request.
    public RequestFieldSet[] getFieldSets() {
        return new RequestFieldSet[] {
                new FieldSet1(this),
                new FieldSet2(this)
        };
    }

    // Factory for CIRCULATE_WINDOW requests: there is no minor opcode, each request has a sequence
    // number, and none is synchronous.
    public static final IRequestFactory<RawCirculateWindowRequest> factory = new IRequestFactory<RawCirculateWindowRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.CIRCULATE_WINDOW;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        public CirculateWindowRequestEnvelope create(RawCirculateWindowRequest request) {
            return new CirculateWindowRequestEnvelope(request);
        }

        public CirculateWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer input)
                throws ErrorException {
            return CirculateWindowRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, input);
        }

        public CirculateWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return CirculateWindowRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Builds a new request rather than changing the given one. The window id is mapped through
        // the translator, the client index and sequence number also come from the translator, and
        // the direction is kept.
        public RawCirculateWindowRequest translate(RawCirculateWindowRequest request, ITranslator translator) {
            int xid = translator.translateXID(request.wid.xid);
            RawWINDOW wid = new RawWINDOW(xid);

            return new RawCirculateWindowRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.direction, wid);
        }
    };

    // Captures every field of a request, so encode writes nothing and decode rebuilds the whole
    // request from the captured values. Equal FieldSet1 objects stand for requests that differ
    // only in client index and sequence number.
    public static final class FieldSet1 implements RequestFieldSet<RawCirculateWindowRequest> {
        private final int direction;
        private final RawWINDOW wid;

        public FieldSet1(XRequestEnvelope<RawCirculateWindowRequest> envelope) {
            RawCirculateWindowRequest request = envelope.getRequest();
            direction = request.direction;
            wid = request.wid;
        }

        public OpCode getMajorOpCode() {
            return OpCode.CIRCULATE_WINDOW;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        public void encode(XRequestEnvelope<RawCirculateWindowRequest> envelope, ForwarderClientState clientCache,
                           SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) { }

        /**
         * Reads no bits, matching the empty encode; only the sequence number and client index are
         * new.
         */
        public XRequestEnvelope<RawCirculateWindowRequest> decode(long sequenceNumber, ForwarderClientState clientCache,
                                                                  SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
            RawCirculateWindowRequest request = new RawCirculateWindowRequest(clientCache.index, sequenceNumber, direction, wid);
            return new CirculateWindowRequestEnvelope(request);
        }

        /**
         * Mixes the opcode ordinal, the direction and the window hash, consistent with equals,
         * which compares direction and window.
         */
        @Override
        public int hashCode() {
            int result = getMajorOpCode().ordinal();
            result = 31 * result + direction;
            result = 31 * result + wid.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            FieldSet1 that = (FieldSet1) obj;
            if (direction != that.direction) return false;
            if (!wid.equals(that.wid)) return false;
            return true;
        }

        @Override
        public String toString() {
            return "CirculateWindowRequestEnvelope.FieldSet1[direction, wid]";
        }
    }

    // Captures only the direction; the window id goes through the stream via the shared window
    // cache. Equal FieldSet2 objects therefore share a direction but may name different windows.
    public static final class FieldSet2 implements RequestFieldSet<RawCirculateWindowRequest> {
        private final int direction;

        public FieldSet2(XRequestEnvelope<RawCirculateWindowRequest> envelope) {
            RawCirculateWindowRequest request = envelope.getRequest();
            direction = request.direction;
        }

        public OpCode getMajorOpCode() {
            return OpCode.CIRCULATE_WINDOW;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        /**
         * Writes the same flag bit and 29- or 32-bit window id as the full encode, but no
         * direction, because the decoder takes the direction from this field set.
         */
        public void encode(XRequestEnvelope<RawCirculateWindowRequest> envelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
            RawCirculateWindowRequest request = envelope.getRequest();
            if ((request.wid.xid & 0xe0000000) != 0) {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
            } else {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
            }
        }

        /**
         * Must mirror encode: one flag bit, then the id from the window cache; the direction is
         * the captured one.
         */
        public XRequestEnvelope<RawCirculateWindowRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
            int xid = buffer.readLowOrderNBits(1) == 1
                      ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32)
                      : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
            RawWINDOW wid = new RawWINDOW(xid);

            RawCirculateWindowRequest request = new RawCirculateWindowRequest(clientCache.index, sequenceNumber, direction, wid);
            return new CirculateWindowRequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            int result = getMajorOpCode().ordinal();
            result = 31 * result + direction;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            FieldSet2 that = (FieldSet2) obj;
            if (direction != that.direction) return false;

            return true;
        }

        @Override
        public String toString() {
            return "CirculateWindowRequestEnvelope.FieldSet2[direction]";
        }
    }
}
