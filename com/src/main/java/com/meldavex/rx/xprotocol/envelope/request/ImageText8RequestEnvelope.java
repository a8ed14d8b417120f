/*
 * Moves one ImageText8 request between four forms. The first is the raw wire body, handled by
 * readBody and writeBody. The second is the compressed stream, handled by encode and decode
 * against per-client caches held in ForwarderClientState.requestCache. The third is a translated
 * copy whose drawable and gc XIDs are remapped, and the fourth is a pair of field-set keys. The
 * factory hands these static methods to generic request handling. Encode and decode must use the
 * same named caches in the same order, because the decoder reads each field back exactly as the
 * encoder wrote it. FieldSet1 and FieldSet2 let a request that matches an earlier one on some
 * fields send only the remaining fields.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawImageText8Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.Arrays;

public final class ImageText8RequestEnvelope extends XRequestEnvelope<RawImageText8Request> {
    /**
     * A shared, stateless factory that routes generic calls to this class's static methods. The
     * opcode properties it reports match those returned by FieldSet1 and FieldSet2: no minor
     * opcode, a sequence number and asynchronous.
     */
    public final static IRequestFactory<RawImageText8Request> factory = new IRequestFactory<RawImageText8Request>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.IMAGE_TEXT_8;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public ImageText8RequestEnvelope create(RawImageText8Request aRequest) {
            return new ImageText8RequestEnvelope(aRequest);
        }

        @Override
        public ImageText8RequestEnvelope readBody(int aClientIndex, long aSequenceNumber, byte aDetail, int aLength, XByteBuffer aInputBuffer) throws ErrorException {
            // The text length travels in the header's detail byte, so the static readBody takes it
            // from aDetail.
            return ImageText8RequestEnvelope.readBody(aClientIndex, aSequenceNumber, aDetail,  aLength, aInputBuffer);
        }

        @Override
        public ImageText8RequestEnvelope decode(long aSequenceNumber, SequenceNumberQueueEntry aRequestCache, ForwarderClientState aClientState, XDecodeBuffer aCompressor) {
            return ImageText8RequestEnvelope.decode(aSequenceNumber, aRequestCache, aClientState, aCompressor);
        }

        @Override
        public RawImageText8Request translate(RawImageText8Request aRequest, ITranslator aTranslator) {
            // Only the two resource IDs are remapped. stringLength, x, y and the same buf array
            // carry over unchanged, while the client index and sequence number are taken from the
            // translator.
            int txDRAWABLE_drawable = aTranslator.translateXID(aRequest.drawable.xid);
            RawDRAWABLE drawable = new RawDRAWABLE(txDRAWABLE_drawable);
            int txGCONTEXT_gc = aTranslator.translateXID(aRequest.gc.xid);
            RawGCONTEXT gc = new RawGCONTEXT(txGCONTEXT_gc);
            return new RawImageText8Request(aTranslator.getClientIndex(), aTranslator.getSequenceNumber(), aRequest.stringLength, drawable, gc, aRequest.x, aRequest.y, aRequest.buf);
        }
    };

    /**
     * The fixed 16 bytes are 4 header bytes plus drawable (4), gc (4), x (2) and y (2). The text
     * bytes and XByteBuffer.pad of their count are then added, so a 5-byte string gives 16 + 5 +
     * pad(5). The instance writeBody subtracts the 4 header bytes when reserving space.
     */
    static public int getSize(RawImageText8Request aRequest) {
        int n = 16;
        {
            n += aRequest.buf.length;
            n += XByteBuffer.pad(aRequest.buf.length);
        }
        return n;
    }

    static public ImageText8RequestEnvelope create(int aClientIndex, long aSequenceNumber, int aStringLength, RawDRAWABLE aDrawable, RawGCONTEXT aGC, int aX, int aY, byte[] aBuf) {
        RawImageText8Request request = new RawImageText8Request(aClientIndex, aSequenceNumber, aStringLength, aDrawable, aGC, aX, aY, aBuf);
        return new ImageText8RequestEnvelope(request);
    }

    static public ImageText8RequestEnvelope readBody(int aClientIndex, long aSequenceNumber, byte aDetail, int aLength, XByteBuffer aInputBuffer) throws ErrorException {
        // Masking with 0xff reads the detail byte unsigned, so (byte)0xC8 gives 200 rather than
        // -56, and lengths range from 0 to 255.
        final int stringLength = aDetail & 0xff;
        final int drawable = aInputBuffer.getCARD32asInt();
        final RawDRAWABLE draw = new RawDRAWABLE(drawable);
        final int gc = aInputBuffer.getCARD32asInt();
        final RawGCONTEXT gContext = new RawGCONTEXT(gc);
        final int x = aInputBuffer.getINT16asInt();
        final int y = aInputBuffer.getINT16asInt();
        // The array is sized from the detail byte before the text is read, so exactly stringLength
        // text bytes are taken after drawable, gc, x and y.
        final byte[] buf = new byte[stringLength];
        aInputBuffer.getLISTofINT8(buf, true);

        RawImageText8Request request = new RawImageText8Request(aClientIndex, aSequenceNumber, stringLength, draw, gContext, x, y, buf);

        return new ImageText8RequestEnvelope(request);
    }

    /**
     * Writes in the same order readBody reads: drawable, gc, x, y, text. The caller must already
     * have reserved getSize(aRequest) - 4 bytes, as the instance writeBody does.
     */
    static public void writeBody(RawImageText8Request aRequest, XByteBuffer aOutputBuffer) {
        aOutputBuffer.putCARD32asInt(aRequest.drawable.xid);
        aOutputBuffer.putCARD32asInt(aRequest.gc.xid);
        aOutputBuffer.putINT16asInt(aRequest.x);
        aOutputBuffer.putINT16asInt(aRequest.y);
        aOutputBuffer.putLISTofINT8(aRequest.buf, true);
    }

    /**
     * Reads the fields in the exact order encode writes them. The string length comes first
     * because decodeLISTofINT8 needs it as the count of text bytes.
     */
    static public ImageText8RequestEnvelope decode(final long aSequenceNumber, SequenceNumberQueueEntry aRequestCache, ForwarderClientState aClientState, XDecodeBuffer aCompressor) {
        final int stringLength = aCompressor.decodeCARD8asInt();
        int drawable;
        // One flag bit picks the width. A 1 means encode found one of the top three bits set and
        // sent all 32 bits, and any other value takes the 29-bit path.
        switch (aCompressor.readLowOrderNBits(1)) {
            case 1:
                drawable = aCompressor.decodeCARD32asInt(aClientState.requestCache.drawableCache, 32);
                break;

            default:
            case 0:
                drawable = aCompressor.decodeCARD32asInt(aClientState.requestCache.drawableCache, 29);
                break;
        }
        final RawDRAWABLE draw = new RawDRAWABLE(drawable);
        int gc;
        // Same width choice for the graphics context, read against its own gcCache.
        switch (aCompressor.readLowOrderNBits(1)) {
            case 1:
                gc = aCompressor.decodeCARD32asInt(aClientState.requestCache.gcCache, 32);
                break;

            default:
            case 0:
                gc = aCompressor.decodeCARD32asInt(aClientState.requestCache.gcCache, 29);
                break;
        }
        final RawGCONTEXT gContext = new RawGCONTEXT(gc);
        // x and y each use a short cache looked up by name. The same names appear in encode and in
        // both field sets, so every path for this request reads and updates the same two caches.
        final int x = aCompressor.decodeINT16asInt(aClientState.requestCache.getShortCache("RawImageText8Request.x", 8), 16);
        final int y = aCompressor.decodeINT16asInt(aClientState.requestCache.getShortCache("RawImageText8Request.y", 8), 16);
        // The text goes through a dedicated compressor in requestCache, the same one that encode
        // and FieldSet2 use.
        final byte[] buf = aCompressor.decodeLISTofINT8(stringLength, aClientState.requestCache.imageText8TextCompressor);

        // The client index comes from the forwarder state, not from the compressed stream.
        RawImageText8Request request = new RawImageText8Request(aClientState.index, aSequenceNumber, stringLength, draw, gContext, x, y, buf);

        return new ImageText8RequestEnvelope(request);
    }

    static public void encode(RawImageText8Request aRequest, ForwarderClientState aClientState, SequenceNumberQueueEntry aRequestCache, XEncodeBuffer aCompressor) {
        aCompressor.encodeCARD8asInt(aRequest.stringLength);
        // The mask 0xe0000000 tests bits 29 to 31. An xid of 0x04A00012 has them clear, so flag 0
        // and 29 bits are written. An xid of 0x20000001 has bit 29 set, so it gets flag 1 and the
        // full 32 bits, because 29 bits would lose that bit.
        if ((aRequest.drawable.xid & 0xe0000000) != 0) {
            aCompressor.writeLowOrderNBits(1, 1);
            aCompressor.encodeCARD32asInt(aRequest.drawable.xid, aClientState.requestCache.drawableCache, 32);
        } else {
            aCompressor.writeLowOrderNBits(0, 1);
            aCompressor.encodeCARD32asInt(aRequest.drawable.xid, aClientState.requestCache.drawableCache, 29);
        }
        // Same width choice for the graphics context, written against gcCache.
        if ((aRequest.gc.xid & 0xe0000000) != 0) {
            aCompressor.writeLowOrderNBits(1, 1);
            aCompressor.encodeCARD32asInt(aRequest.gc.xid, aClientState.requestCache.gcCache, 32);
        } else {
            aCompressor.writeLowOrderNBits(0, 1);
            aCompressor.encodeCARD32asInt(aRequest.gc.xid, aClientState.requestCache.gcCache, 29);
        }
        aCompressor.encodeINT16asInt(aRequest.x, aClientState.requestCache.getShortCache("RawImageText8Request.x", 8), 16);
        aCompressor.encodeINT16asInt(aRequest.y, aClientState.requestCache.getShortCache("RawImageText8Request.y", 8), 16);
        aCompressor.encodeLISTofINT8(aRequest.buf, aClientState.requestCache.imageText8TextCompressor);
    }

    public ImageText8RequestEnvelope(RawImageText8Request aRequest) {
        super(aRequest);
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> aOutputBuffer) {
        // Reserves only the body, because getSize also counts 4 header bytes that this method does
        // not write.
        int length = getSize(request) - 4;
        XByteBuffer buffer = aOutputBuffer.need(length);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState aClientState, SequenceNumberQueueEntry aRequestCache, XEncodeBuffer aCompressor) {
        encode(request, aClientState, aRequestCache, aCompressor);
    }

    @Override
    public RequestFieldSet[] getFieldSets() {
        // Builds both keys from this request. Each key's equals and hashCode decide which earlier
        // requests count as a match, and its encode sends only the fields outside the key.
        return new RequestFieldSet[] { new FieldSet1(this), new FieldSet2(this) };
    }

    /**
     * Keys on stringLength, drawable, gc and the text contents. When an earlier request matched,
     * only x and y are coded, and decode rebuilds the rest from the values captured here.
     */
    public static final class FieldSet1 implements RequestFieldSet<RawImageText8Request> {

        private final int stringLength;
        private final RawDRAWABLE drawable;
        private final RawGCONTEXT gc;
        /**
         * Holds the request's own array, not a copy. equals and hashCode compare its contents.
         */
        private final byte[] buf;

        public FieldSet1(XRequestEnvelope<RawImageText8Request> aEnvelope) {
            RawImageText8Request request = aEnvelope.getRequest();
            this.stringLength = request.stringLength;
            this.drawable = request.drawable;
            this.gc = request.gc;
            this.buf = request.buf;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.IMAGE_TEXT_8;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public void encode(XRequestEnvelope<RawImageText8Request> aEnvelope, ForwarderClientState aClientState, SequenceNumberQueueEntry aRequestCache, XEncodeBuffer aCompressor) {
            RawImageText8Request request = aEnvelope.getRequest();
            aCompressor.encodeINT16asInt(request.x, aClientState.requestCache.getShortCache("RawImageText8Request.x", 8), 16);
            aCompressor.encodeINT16asInt(request.y, aClientState.requestCache.getShortCache("RawImageText8Request.y", 8), 16);
        }

        @Override
        public XRequestEnvelope<RawImageText8Request> decode(long aSequenceNumber, ForwarderClientState aClientState, SequenceNumberQueueEntry aRequestCache, XDecodeBuffer aCompressor) {
            // Only x and y come from the stream. stringLength, drawable, gc and buf are taken from
            // this instance, so the decoder must call this on a key built from the matching
            // request.
            final int x = aCompressor.decodeINT16asInt(aClientState.requestCache.getShortCache("RawImageText8Request.x", 8), 16);
            final int y = aCompressor.decodeINT16asInt(aClientState.requestCache.getShortCache("RawImageText8Request.y", 8), 16);

            RawImageText8Request request = new RawImageText8Request(aClientState.index, aSequenceNumber, stringLength, drawable, gc, x, y, buf);

            return new ImageText8RequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            // The hash starts from the opcode ordinal, so keys from different request types with
            // equal fields still mix in their type. buf is hashed by content, which matches
            // equals.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + stringLength;
            result = 31 * result + drawable.hashCode();
            result = 31 * result + gc.hashCode();
            result = 31 * result + Arrays.hashCode(buf);
            return result;
        }

        @Override
        public boolean equals(Object aObject) {
            if (this == aObject) {
                return true;
            }
            // Comparing with getClass rather than instanceof means a FieldSet2 can never equal a
            // FieldSet1.
            if (aObject == null || getClass() != aObject.getClass()) {
                return false;
            }

            FieldSet1 other = (FieldSet1)aObject;

            if (stringLength != other.stringLength) return false;
            if (!drawable.equals(other.drawable)) return false;
            if (!gc.equals(other.gc)) return false;
            if (!Arrays.equals(buf, other.buf)) return false;

            return true;
        }

        @Override
        public String toString() {
            return "ImageText8RequestEnvelope.FieldSet1[stringLength, drawable, gc, buf]";
        }
    }

    /**
     * A looser key on drawable and gc only. stringLength, x, y and the text are all coded, with
     * the string length first so the decoder knows how many text bytes follow.
     */
    public static final class FieldSet2 implements RequestFieldSet<RawImageText8Request> {

        private final RawDRAWABLE drawable;
        private final RawGCONTEXT gc;

        public FieldSet2(XRequestEnvelope<RawImageText8Request> aEnvelope) {
            RawImageText8Request request = aEnvelope.getRequest();
            this.drawable = request.drawable;
            this.gc = request.gc;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.IMAGE_TEXT_8;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public void encode(XRequestEnvelope<RawImageText8Request> aEnvelope, ForwarderClientState aClientState, SequenceNumberQueueEntry aRequestCache, XEncodeBuffer aCompressor) {
            RawImageText8Request request = aEnvelope.getRequest();
            aCompressor.encodeCARD8asInt(request.stringLength);
            aCompressor.encodeINT16asInt(request.x, aClientState.requestCache.getShortCache("RawImageText8Request.x", 8), 16);
            aCompressor.encodeINT16asInt(request.y, aClientState.requestCache.getShortCache("RawImageText8Request.y", 8), 16);
            aCompressor.encodeLISTofINT8(request.buf, aClientState.requestCache.imageText8TextCompressor);
        }

        @Override
        public XRequestEnvelope<RawImageText8Request> decode(long aSequenceNumber, ForwarderClientState aClientState, SequenceNumberQueueEntry aRequestCache, XDecodeBuffer aCompressor) {
            // Reads in the order encode writes. drawable and gc come from this instance's captured
            // fields.
            final int stringLength = aCompressor.decodeCARD8asInt();
            final int x = aCompressor.decodeINT16asInt(aClientState.requestCache.getShortCache("RawImageText8Request.x", 8), 16);
            final int y = aCompressor.decodeINT16asInt(aClientState.requestCache.getShortCache("RawImageText8Request.y", 8), 16);
            final byte[] buf = aCompressor.decodeLISTofINT8(stringLength, aClientState.requestCache.imageText8TextCompressor);

            RawImageText8Request request = new RawImageText8Request(aClientState.index, aSequenceNumber, stringLength, drawable, gc, x, y, buf);

            return new ImageText8RequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            // Same scheme as FieldSet1 but over drawable and gc only, matching equals.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + drawable.hashCode();
            result = 31 * result + gc.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object aObject) {
            if (this == aObject) {
                return true;
            }
            if (aObject == null || getClass() != aObject.getClass()) {
                return false;
            }

            FieldSet2 other = (FieldSet2)aObject;

            if (!drawable.equals(other.drawable)) return false;
            if (!gc.equals(other.gc)) return false;

            return true;
        }

        @Override
        public String toString() {
            return "ImageText8RequestEnvelope.FieldSet2[drawable, gc]";
        }
    }

}
