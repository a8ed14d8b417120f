/*
 * Converts PolyArc requests, which carry a drawable, a graphics context and a list of arcs,
 * between their parsed form and raw protocol bytes, a compressed stream and a replay session. Raw
 * reading and writing take a bulk byte-array path when there are four or more arcs and use
 * per-field buffer calls otherwise. The compressed form is the length in words, then a one-bit
 * width flag and a cached value for each id, then six fields per arc; decode must consume these in
 * the order encode produced them. getFieldSets offers two alternative splits: FieldSet1 stores
 * every field and so encodes nothing, while FieldSet2 stores only the two ids and encodes the
 * length and the arcs.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawARC;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawPolyArcRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is an implementation of envelope form of PolyArc request.
 */
public final class PolyArcRequestEnvelope extends XRequestEnvelope<RawPolyArcRequest> {
    /**
     * Factory for this opcode. It reports no minor opcode, a sequence number and asynchronous
     * handling, and it forwards parsing and decoding to the static methods.
     */
    public final static IRequestFactory<RawPolyArcRequest> factory = new IRequestFactory<RawPolyArcRequest>() {
        public OpCode getMajorOpCode() {
            return OpCode.POLY_ARC;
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

        public PolyArcRequestEnvelope create(RawPolyArcRequest fixedRequest) {
            return new PolyArcRequestEnvelope(fixedRequest);
        }

        public PolyArcRequestEnvelope readBody(int clientID, long sequenceNumber, byte data, int requestLength,
                                               XByteBuffer buffer) throws ErrorException {
            return PolyArcRequestEnvelope.readBody(clientID, sequenceNumber, requestLength, buffer);
        }

        public PolyArcRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                             ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            return PolyArcRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
        }

        // The drawable and graphics-context ids are remapped through the translator. The arcs are
        // passed on as they are, and the client index and sequence number come from the
        // translator.
        public RawPolyArcRequest translate(RawPolyArcRequest request, ITranslator machine) {
            int did = machine.translateXID(request.did.xid);
            RawDRAWABLE translatedDrawable = new RawDRAWABLE(did);

            int gcid = machine.translateXID(request.gcid.xid);
            RawGCONTEXT translatedContext = new RawGCONTEXT(gcid);

            return new RawPolyArcRequest(machine.getClientIndex(), machine.getSequenceNumber(), translatedDrawable,
                    translatedContext, request.arcs);
        }
    };

    /**
     * The twelve fixed bytes are the four-byte header plus the drawable and gc ids, and each arc
     * adds 12 bytes for its six 16-bit fields. For example, five arcs give 12 + 60 = 72 bytes,
     * which encode sends as 18 words.
     */
    public static int getSize(RawPolyArcRequest request) {
        int size = 12;

        size += (12 * request.arcs.length);

        return size;
    }

    public static PolyArcRequestEnvelope create(int clientID, long sequenceNumber, RawDRAWABLE did, RawGCONTEXT gcid,
                                                RawARC[] arcs) {
        RawPolyArcRequest request = new RawPolyArcRequest(clientID, sequenceNumber, did, gcid, arcs);
        return new PolyArcRequestEnvelope(request);
    }

    public static PolyArcRequestEnvelope readBody(int clientID, long sequenceNumber, int requestLength,
                                                  XByteBuffer buffer) throws ErrorException {
        // Read the header
        RawDRAWABLE did = new RawDRAWABLE(buffer.getCARD32asInt());
        RawGCONTEXT gcid = new RawGCONTEXT(buffer.getCARD32asInt());

        // Read the arcs
        int numArcs = ((requestLength - 3) << 2)/12;
        // The array is sized from requestLength, which counts 4-byte words including the three
        // fixed words. For example, 18 words give (15 << 2) = 60 bytes, and 60 / 12 = 5 arcs. Any
        // remainder under 12 bytes is dropped by the integer division.
        RawARC[] arcs = new RawARC[numArcs];

        if (numArcs >= 4) {  // At least 4 arcs: copy the data all at once
            int ptr = 0;
            byte[] tmpBuff = new byte[12 * arcs.length];
            // The bulk get yields raw bytes, so the loops below apply the buffer's byte order by
            // hand. The copy consumes exactly 12 bytes per arc, the same amount the per-field
            // branch reads.
            buffer.get(tmpBuff);
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < arcs.length; i++) {
                    // x, y and both angles are cast through short to sign-extend them, while width
                    // and height stay unsigned. For example, the bytes FF FF give -1 for x but
                    // 65535 for width.
                    int x = (short) (((tmpBuff[ptr++] & 0xFF) | ((tmpBuff[ptr++] & 0xFF) << 8)));
                    int y = (short) (((tmpBuff[ptr++] & 0xFF) | ((tmpBuff[ptr++] & 0xFF) << 8)));
                    int width = (tmpBuff[ptr++] & 0xFF) | ((tmpBuff[ptr++] & 0xFF) << 8);
                    int height = (tmpBuff[ptr++] & 0xFF) | ((tmpBuff[ptr++] & 0xFF) << 8);
                    int angle1 = (short) ((tmpBuff[ptr++] & 0xFF) | ((tmpBuff[ptr++] & 0xFF) << 8));
                    int angle2 = (short) ((tmpBuff[ptr++] & 0xFF) | ((tmpBuff[ptr++] & 0xFF) << 8));
                    arcs[i] = new RawARC(x, y, width, height, angle1, angle2);
                }
            } else {  // Big endian buffer
                for (int i = 0; i < arcs.length; i++) {
                    // Big-endian variant: the first byte is the high byte, so the bytes 00 0A give
                    // 10.
                    int x = (short) (((tmpBuff[ptr++] & 0xFF) << 8) | (tmpBuff[ptr++] & 0xFF));
                    int y = (short) (((tmpBuff[ptr++] & 0xFF) << 8) | (tmpBuff[ptr++] & 0xFF));
                    int width = ((tmpBuff[ptr++] & 0xFF) << 8) | (tmpBuff[ptr++] & 0xFF);
                    int height = ((tmpBuff[ptr++] & 0xFF) << 8) | (tmpBuff[ptr++] & 0xFF);
                    int angle1 = (short) (((tmpBuff[ptr++] & 0xFF) << 8) | (tmpBuff[ptr++] & 0xFF));
                    int angle2 =(short) (((tmpBuff[ptr++] & 0xFF) << 8) | (tmpBuff[ptr++] & 0xFF));
                    arcs[i] = new RawARC(x, y, width, height, angle1, angle2);
                }
            }
        } else {  // Fewer arcs: read field by field
            for (int i = 0; i < arcs.length; i++) {
                // This branch reads the same six fields with the same signedness as the bulk path,
                // using the buffer's own getters.
                int x = buffer.getINT16asInt();
                int y = buffer.getINT16asInt();
                int width = buffer.getCARD16();
                int height = buffer.getCARD16();
                int angle1 = buffer.getINT16asInt();
                int angle2 = buffer.getINT16asInt();
                arcs[i] = new RawARC(x, y, width, height, angle1, angle2);
            }
        }

        RawPolyArcRequest request = new RawPolyArcRequest(clientID, sequenceNumber, did, gcid, arcs);
        return new PolyArcRequestEnvelope(request);
    }

    public static void writeBody(RawPolyArcRequest request, XByteBuffer buffer) {
        // Write the header
        buffer.putCARD32asInt(request.did.xid);
        buffer.putCARD32asInt(request.gcid.xid);

        // Write the arcs
        if (request.arcs.length >= 4) {  // At least 4 arcs: assemble an array and write it all at once
            int ptr = 0;
            // Each (byte) cast keeps the low 8 bits and the shift by 8 supplies the next 8, so
            // only the low 16 bits of each field reach the output. For example, x = -2 is written
            // as FE FF in little-endian order.
            byte[] tmpBuff = new byte[12 * request.arcs.length];

            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < request.arcs.length; i++) {
                    tmpBuff[ptr++] = (byte)request.arcs[i].x; tmpBuff[ptr++] = (byte)(request.arcs[i].x >> 8);
                    tmpBuff[ptr++] = (byte)request.arcs[i].y; tmpBuff[ptr++] = (byte)(request.arcs[i].y >> 8);
                    tmpBuff[ptr++] = (byte)request.arcs[i].width; tmpBuff[ptr++] = (byte)(request.arcs[i].width >> 8);
                    tmpBuff[ptr++] = (byte)request.arcs[i].height; tmpBuff[ptr++] = (byte)(request.arcs[i].height >> 8);
                    tmpBuff[ptr++] = (byte)request.arcs[i].angle1; tmpBuff[ptr++] = (byte)(request.arcs[i].angle1 >> 8);
                    tmpBuff[ptr++] = (byte)request.arcs[i].angle2; tmpBuff[ptr++] = (byte)(request.arcs[i].angle2 >> 8);
                }
            } else {  // Big endian buffer
                for (int i = 0; i < request.arcs.length; i++) {
                    tmpBuff[ptr++] = (byte)(request.arcs[i].x >> 8); tmpBuff[ptr++] = (byte)request.arcs[i].x;
                    tmpBuff[ptr++] = (byte)(request.arcs[i].y >> 8); tmpBuff[ptr++] = (byte)request.arcs[i].y;
                    tmpBuff[ptr++] = (byte)(request.arcs[i].width >> 8); tmpBuff[ptr++] = (byte)request.arcs[i].width;
                    tmpBuff[ptr++] = (byte)(request.arcs[i].height >> 8); tmpBuff[ptr++] = (byte)request.arcs[i].height;
                    tmpBuff[ptr++] = (byte)(request.arcs[i].angle1 >> 8); tmpBuff[ptr++] = (byte)request.arcs[i].angle1;
                    tmpBuff[ptr++] = (byte)(request.arcs[i].angle2 >> 8); tmpBuff[ptr++] = (byte)request.arcs[i].angle2;
                }
            }
            // A single put writes 12 bytes per arc, which matches what getSize counts.
            buffer.put(tmpBuff);
        } else {  // Fewer arcs: write field by field
            for (int i = 0; i < request.arcs.length; i++) {
                buffer.putINT16asInt(request.arcs[i].x);
                buffer.putINT16asInt(request.arcs[i].y);
                buffer.putCARD16(request.arcs[i].width);
                buffer.putCARD16(request.arcs[i].height);
                buffer.putINT16asInt(request.arcs[i].angle1);
                buffer.putINT16asInt(request.arcs[i].angle2);
            }
        }
    }

    public static PolyArcRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        // The length comes first because decodeArcs derives the arc count from it.
        int requestLength = decodeBuffer.decodeLength();
        // For each id, encode writes one flag bit saying whether the cached value was coded with
        // all 32 bits (1) or with only the low 29 (0). The flag is read before the value.
        RawDRAWABLE did = null;
        RawGCONTEXT gcid = null;

        // Read the header
        if (decodeBuffer.readLowOrderNBits(1) == 1) {
            did = new RawDRAWABLE(decodeBuffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32));
        } else {
            did = new RawDRAWABLE(decodeBuffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29));
        }

        if (decodeBuffer.readLowOrderNBits(1) == 1) {
            gcid = new RawGCONTEXT(decodeBuffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32));
        } else {
            gcid = new RawGCONTEXT(decodeBuffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29));
        }

        // Read the arcs
        RawARC[] arcs = decodeArcs(requestLength, decodeBuffer);

        RawPolyArcRequest request = new RawPolyArcRequest(clientCache.index, sequenceNumber, did, gcid, arcs);
        return new PolyArcRequestEnvelope(request);
    }

    private static RawARC[] decodeArcs(int requestLength, XDecodeBuffer decodeBuffer) {
        // Lengths below the three fixed words are rejected because they would give a negative
        // count. Lengths above Integer.MAX_VALUE >> 2 are rejected because shifting left by 2
        // would overflow an int. Both cases throw IllegalArgumentException. A length of exactly 3
        // yields zero arcs.
        if (requestLength < 3 || requestLength > (Integer.MAX_VALUE >> 2)) {
            throw new IllegalArgumentException("Invalid PolyArc request length: " + requestLength);
        }
        int numArcs = ((requestLength - 3) << 2)/12;
        List<RawARC> arcs = new ArrayList<RawARC>();
        for (int i = 0; i < numArcs; i++) {
            // Fields are decoded in the order encode and FieldSet2.encode write them: x, y, width,
            // height, angle1, angle2. Coordinates and angles use the signed decoder and the two
            // sizes use the unsigned one.
            int x = decodeBuffer.decodeINT16asInt();
            int y = decodeBuffer.decodeINT16asInt();
            int width = decodeBuffer.decodeCARD16();
            int height = decodeBuffer.decodeCARD16();
            int angle1 = decodeBuffer.decodeINT16asInt();
            int angle2 = decodeBuffer.decodeINT16asInt();
            arcs.add(new RawARC(x, y, width, height, angle1, angle2));
        }
        return arcs.toArray(new RawARC[arcs.size()]);
    }

    public static void encode(RawPolyArcRequest request, ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        // The length is sent in 4-byte words, that is getSize divided by 4 (72 bytes become 18),
        // and decodeArcs recovers the arc count from it.
        encodeBuffer.encodeLength(getSize(request) >> 2);

        if ((request.did.xid & 0xE0000000) != 0) {  // Any of the top 3 bits set: encode all 32 bits
            encodeBuffer.writeLowOrderNBits(1, 1);
            // The mask 0xE0000000 tests bits 29 to 31; when all three are clear, 29 bits hold the
            // id. For example, 0x00400005 takes the 29-bit path while 0x20000000 needs all 32. The
            // flag bit is written before the value because decode reads it first.
            encodeBuffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 29);
        }

        if ((request.gcid.xid & 0xE0000000) != 0) {  // Any of the top 3 bits set: encode all 32 bits
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 29);
        }

        // Encode the arcs
        for (int i = 0; i < request.arcs.length; i++) {
            encodeBuffer.encodeINT16asInt(request.arcs[i].x);
            encodeBuffer.encodeINT16asInt(request.arcs[i].y);
            encodeBuffer.encodeCARD16(request.arcs[i].width);
            encodeBuffer.encodeCARD16(request.arcs[i].height);
            encodeBuffer.encodeINT16asInt(request.arcs[i].angle1);
            encodeBuffer.encodeINT16asInt(request.arcs[i].angle2);
        }
    }

    public PolyArcRequestEnvelope(RawPolyArcRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The four header bytes are not part of the body, so getSize minus 4 bytes are reserved
        // before the body is written.
        int len = getSize(request) - 4;
        XByteBuffer out = output.need(len);
        writeBody(request, out);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer encodeBuffer) {
        encode(request, clientCache, requestCache,  encodeBuffer);
    }

    @Override
    public RequestFieldSet[] getFieldSets() {
        // Returns a fresh instance of each of the two alternative splits, both built from this
        // envelope.
        RequestFieldSet[] sets = new RequestFieldSet[2];
        sets[0] = new FieldSet1(this);
        sets[1] = new FieldSet2(this);
        return sets;
    }

    /**
     * Field set holding length, drawable, graphics context and arcs; nothing is
     * encoded, decoding rebuilds the request from the stored fields.
     */
    public static final class FieldSet1 implements RequestFieldSet<RawPolyArcRequest> {
        /**
         * Request size in words, captured at construction and included in equality and the hash.
         */
        private final int length;
        private final RawDRAWABLE did;
        private final RawGCONTEXT gcid;
        /**
         * Holds the request's array reference itself, so equality and the hash follow that array's
         * contents.
         */
        private final RawARC[] arcs;

        public FieldSet1(XRequestEnvelope<RawPolyArcRequest> envelope) {
            RawPolyArcRequest request = envelope.getRequest();

            length = envelope.getSize() >> 2;
            did = request.did;
            gcid = request.gcid;
            arcs = request.arcs;
        }

        public OpCode getMajorOpCode() {
            return OpCode.POLY_ARC;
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

        public void encode(XRequestEnvelope<RawPolyArcRequest> envelope, ForwarderClientState clientCache,
                           SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
            // Empty implementation
        }

        public XRequestEnvelope<RawPolyArcRequest> decode(long sequenceNumber, ForwarderClientState clientCache,
                                                          SequenceNumberQueueEntry requestCache,
                                                          XDecodeBuffer decodeBuffer) {
            // Nothing is read from the stream. The rebuilt request differs from the captured one
            // only in its client index, which comes from clientCache, and in the given sequence
            // number.
            RawPolyArcRequest request = new RawPolyArcRequest(clientCache.index, sequenceNumber, did, gcid, arcs);
            return new PolyArcRequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            // Mixes the opcode ordinal, the length, both ids and an element-wise hash of the arcs
            // with the usual 31 multiplier. It covers exactly the fields equals compares, so equal
            // sets hash alike.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + length;
            result = 31 * result + did.hashCode();
            result = 31 * result + gcid.hashCode();
            result = 31 * result + Arrays.hashCode(arcs);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final FieldSet1 that = (FieldSet1)obj;

            if (length != that.length) {
                return false;
            }
            if (!did.equals(that.did)) {
                return false;
            }
            if (!gcid.equals(that.gcid)) {
                return false;
            }
            // Arrays.equals compares the arcs element by element, so two separately built arrays
            // holding equal arcs match.
            if (!Arrays.equals(arcs,that.arcs)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "PolyArcRequestEnvelope.FieldSet1[did, gcid, arcs]";
        }
    }

    /**
     * Field set holding drawable and graphics context; length and arcs are
     * encoded into the stream.
     */
    public static final class FieldSet2 implements RequestFieldSet<RawPolyArcRequest> {
        private final RawDRAWABLE did;
        private final RawGCONTEXT gcid;

        public FieldSet2(XRequestEnvelope<RawPolyArcRequest> envelope) {
            RawPolyArcRequest request = envelope.getRequest();

            did = request.did;
            gcid = request.gcid;
        }

        public OpCode getMajorOpCode() {
            return OpCode.POLY_ARC;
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

        public void encode(XRequestEnvelope<RawPolyArcRequest> envelope, ForwarderClientState clientCache,
                           SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {

            // encode length
            encodeBuffer.encodeLength(envelope.getSize() >> 2);

            // The arcs follow the length in the same six-field order the outer encode uses, so
            // decodeArcs reads either stream.
            RawPolyArcRequest request = envelope.getRequest();

            // Encode the arcs
            for (int i = 0; i < request.arcs.length; i++) {
                encodeBuffer.encodeINT16asInt(request.arcs[i].x);
                encodeBuffer.encodeINT16asInt(request.arcs[i].y);
                encodeBuffer.encodeCARD16(request.arcs[i].width);
                encodeBuffer.encodeCARD16(request.arcs[i].height);
                encodeBuffer.encodeINT16asInt(request.arcs[i].angle1);
                encodeBuffer.encodeINT16asInt(request.arcs[i].angle2);
            }
        }

        public XRequestEnvelope<RawPolyArcRequest> decode(long sequenceNumber, ForwarderClientState clientCache,
                                                          SequenceNumberQueueEntry requestCache,
                                                          XDecodeBuffer decodeBuffer) {
            // Reads back the length that encode wrote, then as many arcs as that length implies.
            // The ids come from this set's stored fields, not from the stream.
            int requestLength = decodeBuffer.decodeLength();

            // decode arcs
            RawARC[] arcs = decodeArcs(requestLength, decodeBuffer);

            RawPolyArcRequest request = new RawPolyArcRequest(clientCache.index, sequenceNumber, did, gcid, arcs);
            return new PolyArcRequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            // Only the opcode, drawable and gc feed the hash and equality. Requests that differ
            // only in their arcs therefore give equal FieldSet2 values.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + did.hashCode();
            result = 31 * result + gcid.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final FieldSet2 that = (FieldSet2)obj;

            if (!did.equals(that.did)) {
                return false;
            }
            if (!gcid.equals(that.gcid)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "PolyArcRequestEnvelope.FieldSet2[did, gcid]";
        }
    }
}
