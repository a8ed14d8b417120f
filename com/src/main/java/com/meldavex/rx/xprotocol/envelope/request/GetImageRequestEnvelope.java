/*
 * Wraps one GetImage request record and converts it between four forms. The first is the plain
 * 16-byte body that follows the 4-byte header (readBody and writeBody). The second is a compressed
 * bit stream read and written through per-client caches (decode and encode). The third is a copy
 * remapped for another client during playback (factory.translate). The fourth is a pair of field
 * sets, used as keys, that group requests sharing field values. Encode and decode must visit the
 * same fields in the same order, with the same cache keys, or the two ends fall out of step.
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
import com.meldavex.rx.xserver.clientconnector.request.RawGetImageRequest;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetImageRequestEnvelope extends XRequestEnvelope<RawGetImageRequest> {
    /**
     * Builds the record straight from the given values with no range checks, so callers must pass
     * values that fit the wire widths used by writeBody.
     */
    public static GetImageRequestEnvelope create (final int clientIndex,
                                                  final long sequenceNumber,
                                                  final int formatValue,
                                                  final RawDRAWABLE drawableID,
                                                  final short x,
                                                  final short y,
                                                  final int width,
                                                  final int height,
                                                  final int pm) {
        final RawGetImageRequest request = new RawGetImageRequest(clientIndex, sequenceNumber, formatValue, drawableID, x, y, width, height, pm);
        return new GetImageRequestEnvelope(request);
    }

    public static GetImageRequestEnvelope readBody (final int clientIndex,
                                                    final long sequenceNumber,
                                                    final byte detail,
                                                    final XByteBuffer buffer) throws ErrorException {
        // The detail byte from the request header carries the format, and the mask reads it as
        // unsigned, so a byte of -1 becomes 255 rather than -1.
        final int formatValue = (int)detail & 0xff;
        // Reads follow the same order as writeBody: drawable 4 bytes, x 2, y 2, width 2, height 2,
        // pm 4, which is 16 bytes in all and matches the need(16) in the instance writeBody.
        final RawDRAWABLE drawableID = new RawDRAWABLE(buffer.getCARD32asInt());
        final short x = buffer.getINT16();
        final short y = buffer.getINT16();
        // Width and height are read as unsigned 16-bit values into ints, so 65535 stays positive,
        // while x and y keep their signed short form.
        final int width = buffer.getCARD16();
        final int height = buffer.getCARD16();
        final int pm = buffer.getCARD32asInt();

        final RawGetImageRequest request = new RawGetImageRequest(clientIndex, sequenceNumber, formatValue, drawableID, x, y, width, height, pm);
        return new GetImageRequestEnvelope(request);
    }

    /**
     * Writes only the body fields; formatValue is not written here, because readBody takes it from
     * the header's detail byte instead of from this buffer.
     */
    public static void writeBody (final RawGetImageRequest request, final XByteBuffer buffer) {
        buffer.putCARD32asInt(request.drawableID.xid);
        buffer.putINT16(request.x);
        buffer.putINT16(request.y);
        buffer.putCARD16(request.width);
        buffer.putCARD16(request.height);
        buffer.putCARD32asInt(request.pm);
    }

    /**
     * Mirrors the static encode step by step. Any change to the order, the bit widths or the cache
     * keys there must be repeated here.
     */
    public static GetImageRequestEnvelope decode (final long sequenceNumber,
                                                  final SequenceNumberQueueEntry requestCache,
                                                  final ForwarderClientState clientCache,
                                                  final XDecodeBuffer buffer) {
        // The format is decoded against the Imaging enum class, the same class encode passes, so
        // both ends agree on its set of values.
        final int formatValue = buffer.decodeENUMasInt(Imaging.class);

        // A single flag bit picks the width of the drawable id. With the flag at 1 the id is read
        // with 32 bits, and with the flag at 0 it is read with 29.
        final boolean drawableIDUseExtendedDebuggingBits = buffer.readLowOrderNBits(1) == 1;
        final int drawableIDDebuggingBits = drawableIDUseExtendedDebuggingBits ? 32 : 29;
        // The drawable cache is shared through clientCache.requestCache, so this read must consume
        // exactly what encode wrote with the same cache and the same width.
        final RawDRAWABLE drawableID = new RawDRAWABLE(buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache,drawableIDDebuggingBits));
        // Each named cache is looked up by its string key. These keys and arguments must match
        // encode and FieldSet2 exactly, or decode reads from a different cache than the one encode
        // wrote to.
        final short x = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawGetImageRequest.x", 8), 16);
        final short y = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawGetImageRequest.y", 8), 16);
        final int width = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawGetImageRequest.width", 8), 16);
        final int height = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawGetImageRequest.height", 8), 16);
        final int pm = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetImageRequest.pm", 8), 32);

        // The client index comes from clientCache, not from the stream, so the decoded request
        // belongs to whichever client state the caller passes in.
        final RawGetImageRequest request = new RawGetImageRequest(clientCache.index, sequenceNumber, formatValue, drawableID, x, y, width, height, pm);
        return new GetImageRequestEnvelope(request);
    }

    public static void encode (final RawGetImageRequest request,
                               final ForwarderClientState clientCache,
                               final SequenceNumberQueueEntry requestCache,
                               final XEncodeBuffer buffer) {
        // The format is written first because decode reads it first. Every later field depends on
        // the stream position this leaves.
        buffer.encodeENUMasInt(request.formatValue, Imaging.class);
        // The mask tests the top three bits of the id. For 0x00400001 they are clear, so flag 0
        // and 29 bits suffice. For 0xE0000001 they are set, so flag 1 and the full 32 bits are
        // written.
        if ((request.drawableID.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.drawableID.xid, clientCache.requestCache.drawableCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.drawableID.xid, clientCache.requestCache.drawableCache, 29);
        }
        // These five fields use the same keys, widths and order as decode and FieldSet2.encode.
        // FieldSet2.decode reads them back in that same sequence.
        buffer.encodeINT16(request.x, clientCache.requestCache.getShortCache("RawGetImageRequest.x", 8), 16);
        buffer.encodeINT16(request.y, clientCache.requestCache.getShortCache("RawGetImageRequest.y", 8), 16);
        buffer.encodeCARD16(request.width, clientCache.requestCache.getShortCache("RawGetImageRequest.width", 8), 16);
        buffer.encodeCARD16(request.height, clientCache.requestCache.getShortCache("RawGetImageRequest.height", 8), 16);
        buffer.encodeCARD32asInt(request.pm, clientCache.requestCache.getIntCache("RawGetImageRequest.pm", 8), 32);
    }

    /**
     * Lets generic request handling create, read, decode and translate GetImage requests by opcode
     * without naming this class. Each method delegates to the static methods above or rebuilds the
     * record.
     */
    public final static IRequestFactory<RawGetImageRequest> factory = new IRequestFactory<RawGetImageRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_IMAGE;
        }

        @Override
        public Enum getMinorOpCode() {
            // Returns null because the request is identified by its major opcode alone.
            return null;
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
        public GetImageRequestEnvelope create (final RawGetImageRequest request) {
            return new GetImageRequestEnvelope(request);
        }

        // Length is not passed on, because the body has a fixed 16-byte layout that readBody reads
        // in full.
        @Override
        public GetImageRequestEnvelope readBody (final int clientIndex,
                                                 final long sequenceNumber,
                                                 final byte detail,
                                                 final int length,
                                                 final XByteBuffer buffer) throws ErrorException {
            return GetImageRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, buffer);
        }

        @Override
        public GetImageRequestEnvelope decode (final long sequenceNumber,
                                               final SequenceNumberQueueEntry requestCache,
                                               final ForwarderClientState clientCache,
                                               final XDecodeBuffer buffer) {
            return GetImageRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Only the drawable id is run through the translator. The client index and sequence number
        // come from the translator, and the other fields, which are not ids, are copied unchanged.
        @Override
        public RawGetImageRequest translate (final RawGetImageRequest request, final ITranslator translator) {
            final int translatedDrawableID = translator.translateXID(request.drawableID.xid);
            final RawDRAWABLE drawableID = new RawDRAWABLE(translatedDrawableID);
            return new RawGetImageRequest(translator.getClientIndex(),
                                          translator.getSequenceNumber(),
                                          request.formatValue,
                                          drawableID,
                                          request.x, request.y,
                                          request.width,
                                          request.height,
                                          request.pm);
        }
    };

// ========================== INSTANCE METHODS  =============================

    public GetImageRequestEnvelope (final RawGetImageRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // A 4-byte request header plus the 16-byte body gives 20 bytes.
        return 4 + 16;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> outputBuffer) {
        // Asks the output buffer for exactly the 16 body bytes that the static writeBody fills;
        // the two sizes must change together.
        final XByteBuffer buffer = outputBuffer.need(16);
        writeBody(this.request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache,
                       final SequenceNumberQueueEntry requestCache,
                       final XEncodeBuffer buffer) {
        encode(this.request, clientCache, requestCache, buffer);
    }

    @Override
    public RequestFieldSet[] getFieldSets() {
        // Builds two new field sets on each call, one from all fields and one from format and
        // drawable only, both snapshotting this envelope's request.
        return new RequestFieldSet[] {new FieldSet1(this), new FieldSet2(this)};
    }

    /**
     * Snapshots every field of the request, so two instances are equal only when the whole request
     * matches. Decode can then rebuild the request from this snapshot alone.
     */
    public final static class FieldSet1 implements RequestFieldSet<RawGetImageRequest> {
        private final int formatValue;
        private final RawDRAWABLE drawableID;
        private final short x;
        private final short y;
        private final int width;
        private final int height;
        private final int pm;

        public FieldSet1 (final XRequestEnvelope<RawGetImageRequest> envelope) {
            final RawGetImageRequest request = envelope.getRequest();
            this.formatValue = request.formatValue;
            this.drawableID = request.drawableID;
            this.x = request.x;
            this.y = request.y;
            this.width = request.width;
            this.height = request.height;
            this.pm = request.pm;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_IMAGE;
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
            return true;
        }

        /**
         * Writes no bits, because decode reads none and rebuilds every field from the values
         * stored in this set, which keeps the two sides in step.
         */
        @Override
        public void encode(final XRequestEnvelope<RawGetImageRequest> envelope,
                           final ForwarderClientState clientCache,
                           final SequenceNumberQueueEntry requestCache,
                           final XEncodeBuffer buffer) {
        }

        @Override
        public XRequestEnvelope<RawGetImageRequest> decode(final long sequenceNumber,
                                                           final ForwarderClientState clientCache,
                                                           final SequenceNumberQueueEntry requestCache,
                                                           final XDecodeBuffer buffer) {
            // Only the client index and the sequence number come from outside this set. All other
            // fields are the stored snapshot.
            final RawGetImageRequest request = new RawGetImageRequest(clientCache.index,
                                                                      sequenceNumber,
                                                                      this.formatValue,
                                                                      this.drawableID,
                                                                      this.x, this.y,
                                                                      this.width,
                                                                      this.height,
                                                                      this.pm);
            return new GetImageRequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            // Starts from the opcode ordinal and folds in each field with factor 31, using the
            // same fields that equals compares, so equal sets give equal hashes.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + this.formatValue;
            result = 31 * result + this.drawableID.hashCode();
            result = 31 * result + (int)this.x;
            result = 31 * result + (int)this.y;
            result = 31 * result + this.width;
            result = 31 * result + this.height;
            result = 31 * result + this.pm;
            return result;
        }

        @Override
        public boolean equals (final Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            // Safe to cast because the class check above rejects any object that is not a
            // FieldSet1.
            final FieldSet1 that = (FieldSet1)obj;
            if (this.formatValue != that.formatValue) {
                return false;
            }

            if (!this.drawableID.equals(that.drawableID)) {
                return false;
            }

            if (this.x != that.x) {
                return false;
            }

            if (this.y != that.y) {
                return false;
            }

            if (this.width != that.width) {
                return false;
            }

            if (this.height != that.height) {
                return false;
            }

            if (this.pm != that.pm) {
                return false;
            }

            return true;
        }

        @Override
        public String toString() {
            return "GetImageRequestEnvelope.FieldSet1[formatValue, drawableID, x, y, width, height, pm]";
        }
    }

    /**
     * Keeps only the format and the drawable as its key. The remaining five fields are carried in
     * the stream by encode and decode.
     */
    public final static class FieldSet2 implements RequestFieldSet<RawGetImageRequest> {
        private final int formatValue;
        private final RawDRAWABLE drawableID;

        public FieldSet2 (final XRequestEnvelope<RawGetImageRequest> envelope) {
            final RawGetImageRequest request = envelope.getRequest();
            this.formatValue = request.formatValue;
            this.drawableID = request.drawableID;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_IMAGE;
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
            return true;
        }

        @Override
        public void encode(final XRequestEnvelope<RawGetImageRequest> envelope,
                           final ForwarderClientState clientCache,
                           final SequenceNumberQueueEntry requestCache,
                           final XEncodeBuffer buffer) {
            // Writes x, y, width, height and pm in the order that decode reads them, with the same
            // cache keys the static encode uses.
            final RawGetImageRequest request = envelope.getRequest();
            buffer.encodeINT16(request.x, clientCache.requestCache.getShortCache("RawGetImageRequest.x", 8), 16);
            buffer.encodeINT16(request.y, clientCache.requestCache.getShortCache("RawGetImageRequest.y", 8), 16);
            buffer.encodeCARD16(request.width, clientCache.requestCache.getShortCache("RawGetImageRequest.width", 8), 16);
            buffer.encodeCARD16(request.height, clientCache.requestCache.getShortCache("RawGetImageRequest.height", 8), 16);
            buffer.encodeCARD32asInt(request.pm, clientCache.requestCache.getIntCache("RawGetImageRequest.pm", 8), 32);
        }

        @Override
        public XRequestEnvelope<RawGetImageRequest> decode(final long sequenceNumber,
                                                           final ForwarderClientState clientCache,
                                                           final SequenceNumberQueueEntry requestCache,
                                                           final XDecodeBuffer buffer) {
            // Reads the five stream fields back in the order that encode wrote them, then joins
            // them with the stored format and drawable.
            final short x = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawGetImageRequest.x", 8), 16);
            final short y = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawGetImageRequest.y", 8), 16);
            final int width = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawGetImageRequest.width", 8), 16);
            final int height = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawGetImageRequest.height", 8), 16);
            final int pm = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetImageRequest.pm", 8), 32);
            final RawGetImageRequest request = new RawGetImageRequest(clientCache.index,
                                                                      sequenceNumber,
                                                                      this.formatValue,
                                                                      this.drawableID,
                                                                      x, y,
                                                                      width,
                                                                      height,
                                                                      pm);
            return new GetImageRequestEnvelope(request);
        }

        @Override
        public int hashCode() {
            // Hashes only the format and the drawable, so requests that differ only in position,
            // size or pm fall into the same set.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + this.formatValue;
            result = 31 * result + this.drawableID.hashCode();
            return result;
        }

        @Override
        public boolean equals (final Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final FieldSet2 that = (FieldSet2)obj;
            if (this.formatValue != that.formatValue) {
                return false;
            }

            if (!this.drawableID.equals(that.drawableID)) {
                return false;
            }

            return true;
        }

        @Override
        public String toString() {
            return "GetImageRequestEnvelope.FieldSet2[formatValue, drawableID]";
        }
    }
}
