/*
 * Wraps a list-fonts-with-info request (maxNames, patternLength, pattern) and moves it between
 * three forms. The raw byte form goes through readBody and writeBody and is sized by getSize. The
 * compressed bit stream goes through decode and encode. The cached field set is FieldSet1. In the
 * compressed form the two CARD16 fields are coded against per-client short caches looked up by
 * field name, followed by the pattern, and decode reads them in the same order that encode writes
 * them. The static factory reports the opcode and flags, and its translate rebuilds the request
 * under the translator's client index and sequence number.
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
import com.meldavex.rx.xserver.clientconnector.request.RawListFontsWithInfoRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ListFontsWithInfoRequestEnvelope extends XRequestEnvelope<RawListFontsWithInfoRequest> {

    /**
     * Returns the whole request size in bytes. The starting 8 covers the 4 header bytes and the
     * two CARD16 fields, and the pattern's characters and padding are added to it. For the pattern
     * "fixed", if pad gives the 3 bytes up to the next multiple of four, the size is 8 + 5 + 3 =
     * 16. The length here comes from pattern.length(), not from the patternLength field.
     */
    public static int getSize(final RawListFontsWithInfoRequest listFontsWithInfoRequest) {
        int bodyLength = 8;

        bodyLength += listFontsWithInfoRequest.pattern.length();
        bodyLength += XByteBuffer.pad(listFontsWithInfoRequest.pattern.length());

        return bodyLength;
    }

    /**
     * patternLength is stored as given and is not derived from pattern, so the caller must keep it
     * equal to the pattern's length or the raw and compressed forms will not line up.
     */
    public static ListFontsWithInfoRequestEnvelope create(final int clientIndex, final long sequenceNumber, final int maxNames, final int patternLength, final String pattern) {
        final RawListFontsWithInfoRequest req = new  RawListFontsWithInfoRequest(clientIndex, sequenceNumber, maxNames, patternLength, pattern);
        return new ListFontsWithInfoRequestEnvelope(req);
    }

    /**
     * Reads the body in the same order writeBody writes it: maxNames, then patternLength, then
     * exactly patternLength bytes of pattern, so the length has to be read before the string.
     */
    public static ListFontsWithInfoRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final int  bodyLen, final XByteBuffer xbb) throws ErrorException {
        final int maxNames = xbb.getCARD16();
        final int patternLength = xbb.getCARD16();
        final String pattern = xbb.getSTRING8(patternLength, true);

        final RawListFontsWithInfoRequest req = new  RawListFontsWithInfoRequest(clientIndex, sequenceNumber, maxNames, patternLength, pattern);
        return new ListFontsWithInfoRequestEnvelope(req);
    }

    public static void writeBody(final RawListFontsWithInfoRequest listFontsWithInfoRequest, final XByteBuffer xbb) {
        xbb.putCARD16(listFontsWithInfoRequest.maxNames);
        xbb.putCARD16(listFontsWithInfoRequest.patternLength);
        xbb.putSTRING8(listFontsWithInfoRequest.pattern, true);
    }

    /**
     * Each CARD16 is decoded against the client's short cache for that field name, with the same
     * name and arguments that encode uses. patternLength is decoded before the pattern because
     * decodeString needs it. The client index comes from clientCache, not from the stream.
     */
    public static ListFontsWithInfoRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer xdb) {
        // maxNames
        final int maxNames = xdb.decodeCARD16(clientCache.requestCache.getShortCache("RawListFontsWithInfoRequest.maxNames",0,6),16,6);
        // patternLength
        final int patternLength = xdb.decodeCARD16(clientCache.requestCache.getShortCache("RawListFontsWithInfoRequest.patternLength",0,6),16,6);
        // pattern
        final String pattern = xdb.decodeString(patternLength);
        final RawListFontsWithInfoRequest raw = new RawListFontsWithInfoRequest(clientCache.index, sequenceNumber, maxNames, patternLength, pattern);
        return new ListFontsWithInfoRequestEnvelope(raw);
    }

    /**
     * Writes the fields in the order decode reads them. The pattern goes out without its own
     * length because decode reads it using the patternLength decoded just before, so any change to
     * field order or cache keys here must be mirrored in decode.
     */
    public static void encode(final RawListFontsWithInfoRequest listFontsWithInfoRequest, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer xeb) {
        // maxNames
        xeb.encodeCARD16(listFontsWithInfoRequest.maxNames, clientCache.requestCache.getShortCache("RawListFontsWithInfoRequest.maxNames",0,6),16,6);
        // patternLength
        xeb.encodeCARD16(listFontsWithInfoRequest.patternLength, clientCache.requestCache.getShortCache("RawListFontsWithInfoRequest.patternLength",0,6),16,6);
        // pattern
        xeb.encodeString(listFontsWithInfoRequest.pattern);
    }
    /**
     * Factory for creating an instance of this class.
     */
    public static final IRequestFactory<RawListFontsWithInfoRequest> factory = new IRequestFactory<RawListFontsWithInfoRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.LIST_FONTS_WITH_INFO;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public ListFontsWithInfoRequestEnvelope create(final RawListFontsWithInfoRequest request) {
            return new ListFontsWithInfoRequestEnvelope(request);
        }

        // Forwards to the static readBody and passes size on as the body length.
        public ListFontsWithInfoRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte data, final int size, final XByteBuffer xbb) throws ErrorException {
            return ListFontsWithInfoRequestEnvelope.readBody(clientIndex, sequenceNumber, size, xbb);
        }

        public ListFontsWithInfoRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer xdb){
            return ListFontsWithInfoRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, xdb);
        }

        // Keeps maxNames, patternLength and pattern unchanged and takes only the client index and
        // sequence number from the translator.
        public RawListFontsWithInfoRequest translate(final RawListFontsWithInfoRequest request, final ITranslator translator) {
             return new RawListFontsWithInfoRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.maxNames, request.patternLength, request.pattern);
        }
    };

    public ListFontsWithInfoRequestEnvelope(final RawListFontsWithInfoRequest listFontsWithInfoRequest ) {
        super(listFontsWithInfoRequest);
    }

    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        return ListFontsWithInfoRequestEnvelope.getSize(this.request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // getSize includes the 4 header bytes, which are not part of the body, so only the
        // remainder is reserved; a 16-byte request reserves 12.
        final int bodyLength = ListFontsWithInfoRequestEnvelope.getSize(this.request) - 4;
        final XByteBuffer xbb = output.need(bodyLength);
        ListFontsWithInfoRequestEnvelope.writeBody(this.request, xbb);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer xeb){
        ListFontsWithInfoRequestEnvelope.encode(this.request, clientCache, requestCache, xeb);
    }

    @Override
    public RequestFieldSet[] getFieldSets() {
        return new RequestFieldSet[]{new FieldSet1(this)};
    }

    /**
     * Holds its own copy of all three request fields, so two requests with equal field values give
     * equal field sets under equals and hashCode.
     */
    public static final class FieldSet1 implements RequestFieldSet<RawListFontsWithInfoRequest> {
        private final int maxNames;
        private final int patternLength;
        private final String pattern;

        public FieldSet1(final XRequestEnvelope<RawListFontsWithInfoRequest> envelope) {
            final RawListFontsWithInfoRequest req = envelope.getRequest();
            maxNames = req.maxNames;
            patternLength = req.patternLength;
            pattern=req.pattern;
        }
        public OpCode getMajorOpCode() { return OpCode.LIST_FONTS_WITH_INFO; }
        public Enum getMinorOpCode() {return null;}
        public boolean hasSequenceNumber() {return true;}
        public boolean isSynchronous() {return true;}

        public void encode(final XRequestEnvelope<RawListFontsWithInfoRequest> requestEnvelope, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer xfb)  {
            // All fields are held by the field set itself, so nothing is written.
        }

        /**
         * Reads nothing from xdb and rebuilds the request from the stored fields, taking the
         * client index from clientCache and the sequence number from the caller.
         */
        public XRequestEnvelope<RawListFontsWithInfoRequest> decode(final long sequenceNumber, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XDecodeBuffer xdb) {
            final RawListFontsWithInfoRequest raw = new RawListFontsWithInfoRequest(clientCache.index, sequenceNumber, maxNames, patternLength, pattern);
            return new ListFontsWithInfoRequestEnvelope(raw);
        }

        /**
         * Mixes the opcode ordinal with the three fields by repeated multiply-by-31. pattern must
         * be non-null or this throws NullPointerException.
         */
        @Override
        public int hashCode() {
            int result = getMajorOpCode().ordinal();
            result = 31 * result + maxNames;
            result = 31 * result + patternLength;
            result = 31 * result + pattern.hashCode();
            return result;
        }

        /**
         * The class check stands in for an opcode comparison, since every FieldSet1 reports the
         * same opcode.
         */
        @Override
        public boolean equals(final Object obj) {
            if(this == obj) return true;
            if(obj == null || getClass() != obj.getClass()) return false;
            final FieldSet1 that = (FieldSet1) obj;
            if(this.maxNames != that.maxNames) return false;
            if(this.patternLength != that.patternLength) return false;
            if(!this.pattern.equals(that.pattern)) return false;
            return true;
        }
        /**
         * Prints the field names but not their values, so field sets with different contents print
         * alike.
         */
        public String toString() { return "ListFontsWithInfoRequestEnvelope.FieldSet1[maxNames, patternLength, pattern]"; }
    }
}
