/*
 * Wraps an XFixes HideCursor request, whose body is one window XID, and converts it between the
 * raw CARD32 wire body and a compressed stream. The compressed form is one flag bit plus the XID
 * coded against the per-client windowCache. readBody and writeBody handle the wire body, encode
 * and decode handle the compressed stream, and the factory's translate remaps the window for
 * replay. decode must read fields in exactly the order encode writes them, because both sides
 * update windowCache as they go.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesHideCursorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesHideCursorRequestEnvelope extends XRequestEnvelope<RawXFixesHideCursorRequest> {

    /**
     * Registers the envelope under XFIXES and XFixesHideCursor with a sequence number. Unlike
     * GetCursorName, it reports the request as not synchronous. readBody and decode forward to the
     * static methods, and detail and readableBytes are not used.
     */
    public static final IRequestFactory<RawXFixesHideCursorRequest> factory = new IRequestFactory<RawXFixesHideCursorRequest>() {

        public OpCode getMajorOpCode() { return OpCode.XFIXES; }
        public Enum getMinorOpCode() { return XFixesOpCode.XFixesHideCursor; }
        public boolean hasSequenceNumber() { return true; }
        public boolean isSynchronous() { return false; }
        public XFixesHideCursorRequestEnvelope create(RawXFixesHideCursorRequest request) { return new XFixesHideCursorRequestEnvelope(request); }
        public XFixesHideCursorRequestEnvelope readBody(int client, long sequenceNumber, byte detail, int readableBytes, XByteBuffer inputStream) throws ErrorException { return XFixesHideCursorRequestEnvelope.readBody(client, sequenceNumber, inputStream); }
        public XFixesHideCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) { return XFixesHideCursorRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer); }
        // Builds a fresh request. The window XID is mapped by translateXID. Client index and
        // sequence number are taken from the translator, replacing those in source.
        public RawXFixesHideCursorRequest translate(RawXFixesHideCursorRequest source, ITranslator translator) {
            int translatedWindowXID = translator.translateXID(source.window.xid);
            RawWINDOW window = new RawWINDOW(translatedWindowXID);
            RawXFixesHideCursorRequest XFixesHideCursorRequest = new RawXFixesHideCursorRequest(translator.getClientIndex(), translator.getSequenceNumber(), window);
            return XFixesHideCursorRequest;
        }
    };

    public static XFixesHideCursorRequestEnvelope create(int client, long sequenceNumber, RawWINDOW window) {
        RawXFixesHideCursorRequest request = new RawXFixesHideCursorRequest(client, sequenceNumber, window);
        return new XFixesHideCursorRequestEnvelope(request);
    }

    /**
     * Reads one CARD32 window XID. The resulting request carries the caller's client and sequence
     * number unchanged.
     */
    public static XFixesHideCursorRequestEnvelope readBody(int client, long sequenceNumber, XByteBuffer inputStream) throws ErrorException {
        int windowXID = inputStream.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(windowXID);
        RawXFixesHideCursorRequest request = new RawXFixesHideCursorRequest(client, sequenceNumber, window);
        return new XFixesHideCursorRequestEnvelope(request);
    }

    public static void writeBody(RawXFixesHideCursorRequest request, XByteBuffer outputStream) {
        outputStream.putCARD32asInt(request.window.xid);
    }

    public static XFixesHideCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queueEntry, ForwarderClientState clientState, XDecodeBuffer decoder) {
        // Flag bit 1 selects a 32-bit decode and 0 selects 29 bits. Both use windowCache, so this
        // cache must stay shared with and in step with the encoder's.
        int windowXID = (((int)decoder.readLowOrderNBits(1) == 1)? /* upper 3 bits set -> 32 bits */ (int)decoder.decodeCARD32asInt(clientState.requestCache.windowCache, 32) : /* else 29 bits */(int)decoder.decodeCARD32asInt(clientState.requestCache.windowCache, 29));

        RawWINDOW window = new RawWINDOW(windowXID);
        // The request is attributed to clientState.index, the connection whose state drives the
        // decode.
        RawXFixesHideCursorRequest request = new RawXFixesHideCursorRequest(clientState.index, sequenceNumber, window);
        return new XFixesHideCursorRequestEnvelope(request);
    }

    public static void encode(RawXFixesHideCursorRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encoder) {
        // Testing the top three bits picks the width. For window 0x1A00003 the masked value is 0,
        // so 29 bits suffice. For 0x80000010 it is nonzero, so 32 bits are sent, since a 29-bit
        // code would lose the high bits.
        if ((request.window.xid & 0xE0000000)!=0) { // upper 3 bits set: 32-bit resolution
            encoder.writeLowOrderNBits(1, 1);
            encoder.encodeCARD32asInt(request.window.xid, clientState.requestCache.windowCache, 32);
        } else { // use 29-bit resolution since upper 3 bits are 0
            encoder.writeLowOrderNBits(0, 1);
            encoder.encodeCARD32asInt(request.window.xid, clientState.requestCache.windowCache, 29);
        }
    }

    public XFixesHideCursorRequestEnvelope (RawXFixesHideCursorRequest request) {
        super(request);
    }

    public int getSize() {
        return 8; //2 fields * 4 bytes
    }

    public void writeBody(OutputBuffer<XByteBuffer> outputStream) {
        // Reserves room for the one 4-byte window XID written by the static writeBody.
        XByteBuffer buffer = outputStream.need(4);
        writeBody(request, buffer);
    }

    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encoder) {
        encode(request, clientState, queueEntry, encoder);
    }
}
