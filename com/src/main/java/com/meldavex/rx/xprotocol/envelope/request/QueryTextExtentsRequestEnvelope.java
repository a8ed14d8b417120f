/*
 * Carries one QueryTextExtents request, a fontable id plus a byte list of two-byte characters,
 * between the raw wire bytes, the compressed bit stream and a playback copy with translated ids.
 * The static factory is keyed on OpCode.QUERY_TEXT_EXTENTS and forwards to readBody and decode.
 * The instance overrides wrap the static getSize, writeBody and encode. The list size is never
 * sent by itself: readBody and decode both derive it from the request length in 4-byte units and
 * the odd-length flag. getSize, encode and both readers must therefore agree on that arithmetic.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTABLE;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryTextExtentsRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Request of QueryTextExtents
 */
public final class QueryTextExtentsRequestEnvelope extends XRequestEnvelope<RawQueryTextExtentsRequest> {

    public static final IRequestFactory<RawQueryTextExtentsRequest> factory = new IRequestFactory<RawQueryTextExtentsRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.QUERY_TEXT_EXTENTS;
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
        public QueryTextExtentsRequestEnvelope create(RawQueryTextExtentsRequest request) {
            return new QueryTextExtentsRequestEnvelope(request);
        }

        @Override
        public QueryTextExtentsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return QueryTextExtentsRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, length, buffer);
        }

        @Override
        public QueryTextExtentsRequestEnvelope decode(long currentSequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return QueryTextExtentsRequestEnvelope.decode(currentSequenceNumber, requestCache, clientCache, buffer);
        }

        // Only the fontable id is translated. oddLength and char16s are passed on unchanged, and
        // the client index and sequence number come from the translator.
        @Override
        public RawQueryTextExtentsRequest translate(RawQueryTextExtentsRequest request, ITranslator translator) {
            int cid = translator.translateXID(request.fontable.xid);
            RawFONTABLE fontable = new RawFONTABLE(cid);
            return new RawQueryTextExtentsRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.oddLength, fontable, request.char16s);
        }
    };

    /**
     * Returns the total request size in bytes. This is 8 bytes for the header and fontable, plus
     * the list bytes, plus whatever XByteBuffer.pad returns for that list length.
     */
    public static int getSize(RawQueryTextExtentsRequest request) {
        int size = 4 * 2; // opcode | oddLength | length | fontable

        size += request.char16s.length;
        size += XByteBuffer.pad(request.char16s.length);

        return size;
    }

    public static QueryTextExtentsRequestEnvelope create(int clientIndex, long sequenceNumber, int oddLength, RawFONTABLE fontable, byte[] char16s) {
        RawQueryTextExtentsRequest request = new RawQueryTextExtentsRequest(clientIndex, sequenceNumber, oddLength, fontable, char16s);
        return new QueryTextExtentsRequestEnvelope(request);
    }

    public static QueryTextExtentsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
        // The header's detail byte holds the odd-length flag. Masking with 0xFF reads it as
        // unsigned, and any nonzero value counts as odd.
        int oddLength = detail & 0xFF;
        int xid = buffer.getCARD32asInt();
        RawFONTABLE fontable = new RawFONTABLE(xid);
        // length counts 4-byte units, so 2*length counts two-byte characters. Four of those
        // characters are the header and fontable, and one more is dropped when the flag is odd.
        // For length 4 and an odd flag this gives (8-4-1)*2 = 6 bytes; with the flag clear it
        // gives 8 bytes.
        byte[] char16s = new byte[((2 * length) - 4 - (oddLength != 0 ? 1 : 0)) * 2];
        buffer.getLISTofINT8(char16s, true);

        RawQueryTextExtentsRequest request = new RawQueryTextExtentsRequest(clientIndex, sequenceNumber, oddLength, fontable, char16s);
        return new QueryTextExtentsRequestEnvelope(request);
    }

    /**
     * Writes the fontable id and then the list. The header fields, length and odd flag, are not
     * written here.
     */
    public static void writeBody(RawQueryTextExtentsRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.fontable.xid);
        buffer.putLISTofINT8(request.char16s, true);
    }

    /**
     * Reads the fields in the order encode wrote them: length, odd flag, fontable, and then the
     * list. The list size is derived with the same formula as readBody.
     */
    public static QueryTextExtentsRequestEnvelope decode(long currentSequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int length = buffer.decodeLength();
        int oddLength = buffer.decodeENUMasInt(XBoolean.class);

        // Fontable ids always travel at the full 32 bits through the common font cache. There is
        // no flag bit choosing a shorter width.
        int xid = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.fontCache, 32);
        RawFONTABLE fontable = new RawFONTABLE(xid);

        byte[] char16s = buffer.decodeLISTofINT8(((2 * length) - 4 - (oddLength != 0 ? 1 : 0)) * 2);

        RawQueryTextExtentsRequest queryTextExtentsRequest = new RawQueryTextExtentsRequest(clientCache.index, currentSequenceNumber, oddLength, fontable, char16s);
        return new QueryTextExtentsRequestEnvelope(queryTextExtentsRequest);
    }

    public static void encode(RawQueryTextExtentsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // getSize is in bytes. Shifting right by 2 gives the length in 4-byte units, which decode
        // doubles back into a character count. For example, 8 header bytes plus a 6-byte list plus
        // 2 padding bytes make 16 bytes, which is sent as 4.
        int size = getSize(request) >> 2;
        buffer.encodeLength(size);
        buffer.encodeENUMasInt(request.oddLength, XBoolean.class);
        buffer.encodeCARD32asInt(request.fontable.xid, clientCache.requestCache.commonCache.fontCache, 32);
        buffer.encodeLISTofINT8(request.char16s);
    }

    public QueryTextExtentsRequestEnvelope(RawQueryTextExtentsRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // The 4 header bytes are excluded, which leaves room for the fontable id and the padded
        // list.
        int size = getSize(request) - 4;
        XByteBuffer buffer = out.need(size);

        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache , XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
