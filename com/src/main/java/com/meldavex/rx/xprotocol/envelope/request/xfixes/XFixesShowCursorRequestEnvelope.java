/*
 * Wraps an XFixes ShowCursor request, whose only field is a window XID, and converts it between
 * three forms: the plain X wire body (readBody and writeBody), a compressed bit stream exchanged
 * with a forwarder peer (encode and decode), and a replayed copy with remapped IDs
 * (factory.translate). Generic request handling reaches this type through the static factory.
 * Instance methods hand the wrapped request to the static helpers. encode and decode must stay in
 * step: a one-bit width flag comes first, then the window value coded against the client's window
 * cache.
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
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesShowCursorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesShowCursorRequestEnvelope extends XRequestEnvelope<RawXFixesShowCursorRequest> {

    /**
     * Describes this request type to generic request handling: it is numbered with a sequence
     * number, it is not synchronous, and it sends creation, parsing, decoding and translation to
     * the static methods below.
     */
    public final static IRequestFactory<RawXFixesShowCursorRequest> factory = new IRequestFactory<RawXFixesShowCursorRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XFIXES;
        }

        @Override
        public Enum getMinorOpCode() {
            return XFixesOpCode.XFixesShowCursor;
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
        public XFixesShowCursorRequestEnvelope create(RawXFixesShowCursorRequest request) {
            return new XFixesShowCursorRequestEnvelope(request);
        }

        @Override
        public XFixesShowCursorRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int remainingSize, XByteBuffer buffer) throws ErrorException {
            return XFixesShowCursorRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XFixesShowCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState forwarderClientState, XDecodeBuffer decodeBuffer) {
            return XFixesShowCursorRequestEnvelope.decode(sequenceNumber, sequenceNumberQueueEntry, forwarderClientState, decodeBuffer);
        }

        // Only the window XID is remapped through the translator. The client index and sequence
        // number come from the translator, not from the recorded request.
        @Override
        public RawXFixesShowCursorRequest translate(RawXFixesShowCursorRequest request, ITranslator translator) {
            int window = translator.translateXID(request.window.xid);

            return new RawXFixesShowCursorRequest(translator.getClientIndex(), translator.getSequenceNumber(), new RawWINDOW(window));
        }
    };

    public static XFixesShowCursorRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window) {
        RawXFixesShowCursorRequest request = new RawXFixesShowCursorRequest(clientIndex, sequenceNumber, window);
        return new XFixesShowCursorRequestEnvelope(request);
    }

    /**
     * Reads the single CARD32 window ID from the buffer's current position. The header byte and
     * remaining size given to the factory are not needed, because the body has a fixed length.
     */
    public static XFixesShowCursorRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int window = buffer.getCARD32asInt();
        RawXFixesShowCursorRequest request = new RawXFixesShowCursorRequest(clientIndex, sequenceNumber, new RawWINDOW(window));
        return new XFixesShowCursorRequestEnvelope(request);
    }

    public static void writeBody(RawXFixesShowCursorRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.window.xid);
    }

    /**
     * Mirrors encode field for field: the flag bit, then the window at the width the flag selects,
     * using the same window cache. Reading in another order or at another width would misread the
     * bits that follow in the stream.
     */
    public static XFixesShowCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState forwarderClientState, XDecodeBuffer decodeBuffer) {
        int window;
        // A flag of 1 means the encoder found one of the top three bits set and sent all 32 bits;
        // 0 means 29 bits were enough.
        int flag = (int) decodeBuffer.readLowOrderNBits(1);
        if (flag == 1)
            window = decodeBuffer.decodeCARD32asInt(forwarderClientState.requestCache.windowCache, 32);
        else
            window = decodeBuffer.decodeCARD32asInt(forwarderClientState.requestCache.windowCache, 29);

        RawXFixesShowCursorRequest xFixesShowCursorRequest = new RawXFixesShowCursorRequest(forwarderClientState.index, sequenceNumber, new RawWINDOW(window));
        return new XFixesShowCursorRequestEnvelope(xFixesShowCursorRequest);
    }

    /**
     * Example: window 0x00400001 has bits 29 to 31 clear, so a 0 flag and a 29-bit value are
     * written. 0x20000000 sets bit 29 and takes the flag-1, 32-bit path.
     */
    public static void encode(RawXFixesShowCursorRequest request, ForwarderClientState forwarderClientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encodeBuffer) {
        // IDs using any of the top three bits need the full 32-bit encoding
        if ((request.window.xid & 0xe0000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.window.xid, forwarderClientState.requestCache.windowCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.window.xid, forwarderClientState.requestCache.windowCache, 29);
        }
    }

    public XFixesShowCursorRequestEnvelope(RawXFixesShowCursorRequest request) {
        super(request);
    }

    /**
     * Total request length: the 4-byte X request header plus the 4-byte window ID.
     */
    @Override
    public int getSize() {
        return 8;
    }

    /**
     * Reserves exactly the 4 body bytes that the static writeBody fills.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        XByteBuffer buffer = outputBuffer.need(4);
        XFixesShowCursorRequestEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState forwarderClientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encodeBuffer) {
        XFixesShowCursorRequestEnvelope.encode(request, forwarderClientState, queueEntry, encodeBuffer);
    }
}
