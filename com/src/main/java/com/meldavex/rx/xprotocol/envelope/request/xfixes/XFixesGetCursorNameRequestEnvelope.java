/*
 * Wraps a single XFixes GetCursorName request, whose body is just a cursor XID, and moves it
 * between four forms. readBody and writeBody handle the plain CARD32 wire body. encode and decode
 * handle a compressed stream: one flag bit, then the XID coded against the per-client cursorCache.
 * The factory's translate rebuilds the request under a replay translator's XIDs, client index and
 * sequence number. Encoder and decoder must call cursorCache in the same order, so the sequence of
 * steps in encode and decode has to stay in step.
 */
package com.meldavex.rx.xprotocol.envelope.request.xfixes;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesGetCursorNameRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesGetCursorNameRequestEnvelope extends XRequestEnvelope<RawXFixesGetCursorNameRequest> {

    /**
     * Registry hook for major opcode XFIXES and minor opcode XFixesGetCursorName. Its readBody and
     * decode delegate to the static methods below, dropping detail and readableBytes. It reports a
     * sequence number and synchronous handling, matching the instance's isSynchronous.
     */
    public static final IRequestFactory<RawXFixesGetCursorNameRequest> factory = new IRequestFactory<RawXFixesGetCursorNameRequest>() {

        public OpCode getMajorOpCode() { return OpCode.XFIXES; }
        public Enum getMinorOpCode() { return XFixesOpCode.XFixesGetCursorName; }
        public boolean hasSequenceNumber() { return true; }
        public boolean isSynchronous() { return true; }
        public XFixesGetCursorNameRequestEnvelope create(RawXFixesGetCursorNameRequest request) { return new XFixesGetCursorNameRequestEnvelope(request); }
        public XFixesGetCursorNameRequestEnvelope readBody(int client, long sequenceNumber, byte detail, int readableBytes, XByteBuffer inputStream) throws ErrorException { return XFixesGetCursorNameRequestEnvelope.readBody(client, sequenceNumber, inputStream); }
        public XFixesGetCursorNameRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) { return XFixesGetCursorNameRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer); }
        // Produces a new request rather than changing source. Only the cursor XID is mapped
        // through translateXID. The client index and sequence number come from the translator, not
        // from source, so the copy belongs to the replaying session.
        public RawXFixesGetCursorNameRequest translate(RawXFixesGetCursorNameRequest source, ITranslator translator) {
            int translatedCursorXID = translator.translateXID(source.cursor.xid);
            RawCURSOR cursor = new RawCURSOR(translatedCursorXID);
            RawXFixesGetCursorNameRequest XFixesGetCursorNameRequest = new RawXFixesGetCursorNameRequest(translator.getClientIndex(), translator.getSequenceNumber(), cursor);
            return XFixesGetCursorNameRequest;
        }
    };

    public static XFixesGetCursorNameRequestEnvelope create(int client, long sequenceNumber, RawCURSOR cursor) {
        RawXFixesGetCursorNameRequest request = new RawXFixesGetCursorNameRequest(client, sequenceNumber, cursor);
        return new XFixesGetCursorNameRequestEnvelope(request);
    }

    /**
     * Consumes exactly one CARD32 from inputStream, the cursor XID, and tags the request with the
     * caller's client and sequence number.
     */
    public static XFixesGetCursorNameRequestEnvelope readBody(int client, long sequenceNumber, XByteBuffer inputStream) throws ErrorException {
        int cursorXID = inputStream.getCARD32asInt();
        RawCURSOR cursor = new RawCURSOR(cursorXID);
        RawXFixesGetCursorNameRequest request = new RawXFixesGetCursorNameRequest(client, sequenceNumber, cursor);
        return new XFixesGetCursorNameRequestEnvelope(request);
    }

    public static void writeBody(RawXFixesGetCursorNameRequest request, XByteBuffer outputStream) {
        outputStream.putCARD32asInt(request.cursor.xid);
    }

    public static XFixesGetCursorNameRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queueEntry, ForwarderClientState clientState, XDecodeBuffer decoder) {
        // Reads the flag bit first, then the XID at the width the flag selects: 1 means 32 bits, 0
        // means 29. Both widths share cursorCache, which must be in the same state the encoder
        // left it in.
        int cursorXID = (((int)decoder.readLowOrderNBits(1) == 1)? /* upper 3 bits set -> 32 bits */ (int)decoder.decodeCARD32asInt(clientState.requestCache.cursorCache, 32) : /* else 29 bits */(int)decoder.decodeCARD32asInt(clientState.requestCache.cursorCache, 29));

        // The client index comes from clientState, not from a parameter. A decoded request
        // therefore always belongs to the connection whose cache decoded it.
        RawCURSOR cursor = new RawCURSOR(cursorXID);
        RawXFixesGetCursorNameRequest request = new RawXFixesGetCursorNameRequest(clientState.index, sequenceNumber, cursor);
        return new XFixesGetCursorNameRequestEnvelope(request);
    }

    public static void encode(RawXFixesGetCursorNameRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encoder) {
        // The mask keeps the top three bits. For XID 0x00400001 the result is 0, so flag 0 and 29
        // bits are written. For 0xE0000005 it is nonzero, so flag 1 and the full 32 bits are
        // written, and the high bits survive.
        if ((request.cursor.xid & 0xE0000000)!=0) { // upper 3 bits set: 32-bit resolution
            encoder.writeLowOrderNBits(1, 1);
            encoder.encodeCARD32asInt(request.cursor.xid, clientState.requestCache.cursorCache, 32);
        } else { // use 29-bit resolution since upper 3 bits are 0
            encoder.writeLowOrderNBits(0, 1);
            encoder.encodeCARD32asInt(request.cursor.xid, clientState.requestCache.cursorCache, 29);
        }
    }

    public XFixesGetCursorNameRequestEnvelope (RawXFixesGetCursorNameRequest request) {
        super(request);
    }

    public int getSize() {
        return 8; //2 fields * 4 bytes
    }

    public boolean isSynchronous() { return true; }

    public void writeBody(OutputBuffer<XByteBuffer> outputStream) {
        // Reserves 4 bytes, the single CARD32 that the static writeBody puts. This is less than
        // the 8 reported by getSize.
        XByteBuffer buffer = outputStream.need(4);
        writeBody(request, buffer);
    }

    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encoder) {
        encode(request, clientState, queueEntry, encoder);
    }
}
