/*
 * Moves an OpenFont request between its parsed form and three outside forms: raw protocol bytes
 * through readBody and writeBody, the compressed stream through decode and encode, and a replay
 * session through the factory's translate. Every path builds a RawOpenFontRequest holding the font
 * id, the name length and the name, and wraps it in a new envelope. The instance methods only
 * forward to the static ones, passing the request this envelope holds.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.clientconnector.request.RawOpenFontRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Implementation of OpenFont request.
 */
public final class OpenFontRequestEnvelope extends XRequestEnvelope<RawOpenFontRequest> {
    /**
     * Factory the request dispatch uses for this opcode. It reports no minor opcode, a sequence
     * number and asynchronous handling, and it routes parsing and decoding to the static methods
     * below.
     */
    public final static IRequestFactory<RawOpenFontRequest> factory = new IRequestFactory<RawOpenFontRequest>() {
        public OpCode getMajorOpCode() {
            return OpCode.OPEN_FONT;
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

        public OpenFontRequestEnvelope create(RawOpenFontRequest fixedRequest) {
            return new OpenFontRequestEnvelope(fixedRequest);
        }

        public OpenFontRequestEnvelope readBody(int clientID, long sequenceNumber, byte data, int requestLength,
                                                XByteBuffer buffer) throws ErrorException {
            return OpenFontRequestEnvelope.readBody(clientID, sequenceNumber, requestLength, buffer);
        }

        public OpenFontRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                              ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            return OpenFontRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
        }

        // Only the font id is remapped through the translator. The client index and sequence
        // number come from the translator, and the name length and name are carried over
        // unchanged.
        public RawOpenFontRequest translate(RawOpenFontRequest request, ITranslator machine) {
            int fid = machine.translateXID(request.fontID.xid);
            RawFONT translatedFont = new RawFONT(fid);

            return new RawOpenFontRequest(machine.getClientIndex(), machine.getSequenceNumber(), translatedFont,
                    request.nameLength, request.name);
        }
    };

    /**
     * The twelve fixed bytes are the four-byte request header plus the body's font id, name length
     * and two pad bytes, which is why writeBody reserves this size minus 4. The name adds its
     * length plus whatever XByteBuffer.pad returns for it. The size follows name.length(), not the
     * nameLength field.
     */
    public static int getSize(RawOpenFontRequest request) {
        int size = 12;

        size += request.name.length();
        size += XByteBuffer.pad(request.name.length());

        return size;
    }

    public static OpenFontRequestEnvelope create(int clientID, long sequenceNumber, RawFONT font, int nameLength,
                                                 String name) {
        RawOpenFontRequest request = new RawOpenFontRequest(clientID, sequenceNumber, font, nameLength, name);
        return new OpenFontRequestEnvelope(request);
    }

    public static OpenFontRequestEnvelope readBody(int clientID, long sequenceNumber, int requestLength,
                                                   XByteBuffer buffer) throws ErrorException {
        // Fields are read in wire order: font id, name length, two pad bytes, then the name.
        // requestLength is not consulted, so the extent of the name comes only from the length
        // field.
        RawFONT font = new RawFONT(buffer.getCARD32asInt());
        int nameLength = buffer.getCARD16();
        buffer.skipPAD8(2);
        String name = buffer.getSTRING8(nameLength, true);

        RawOpenFontRequest request = new RawOpenFontRequest(clientID, sequenceNumber, font, nameLength, name);
        return new OpenFontRequestEnvelope(request);
    }

    public static void writeBody(RawOpenFontRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.fontID.xid);
        buffer.putCARD16(request.nameLength);
        buffer.putPAD8(2);
        // This passes the same flag as the getSTRING8 call in readBody, so writing and reading the
        // name stay symmetric.
        buffer.putSTRING8(request.name, true);
    }

    /**
     * Fields must be read in exactly the order, and with the same caches and bit widths, that
     * encode writes them. That order is the font id through the shared font cache at 32 bits, the
     * name length through the short cache keyed "RawOpenFontRequest.nameLength", then the name
     * through the open-font text compressor. The client id is taken from clientCache.index.
     */
    public static OpenFontRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                 ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        RawFONT font = new RawFONT(decodeBuffer.decodeCARD32asInt(clientCache.requestCache.commonCache.fontCache, 32));
        int nameLength = decodeBuffer.decodeCARD16(clientCache.requestCache.getShortCache("RawOpenFontRequest.nameLength", 0, 7), 16, 7);
        String name = decodeBuffer.decodeString(nameLength, clientCache.requestCache.openFontTextCompressor);

        RawOpenFontRequest request = new RawOpenFontRequest(clientCache.index,sequenceNumber, font, nameLength, name);
        return new OpenFontRequestEnvelope(request);
    }

    public static void encode(RawOpenFontRequest request, ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        // The cache key and the 0, 7 and 16, 7 arguments must stay identical to those in decode,
        // or every field after this one is misread.
        encodeBuffer.encodeCARD32asInt(request.fontID.xid, clientCache.requestCache.commonCache.fontCache, 32);
        encodeBuffer.encodeCARD16(request.nameLength, clientCache.requestCache.getShortCache("RawOpenFontRequest.nameLength", 0, 7), 16, 7);
        encodeBuffer.encodeString(request.name, clientCache.requestCache.openFontTextCompressor);
    }

    public OpenFontRequestEnvelope(RawOpenFontRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The four header bytes are not part of the body, so only getSize minus 4 bytes are
        // reserved before the body is written.
        int len = getSize(request) - 4;
        XByteBuffer out = output.need(len);
        writeBody(request, out);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer encodeBuffer) {
        encode(request, clientCache, requestCache,  encodeBuffer);
    }
}
