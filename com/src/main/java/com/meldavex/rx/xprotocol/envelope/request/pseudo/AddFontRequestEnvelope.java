/*
 * Carries a font and its origin as serialized byte blocks inside a pseudo request, in two forms:
 * the plain wire body written by writeBody and read by readBody, and the compressed form written
 * by encode and read by decode. Requests built locally hold only the objects. The synchronized
 * getters produce their byte arrays on first use and cache them, so getSize, writeBody and encode
 * all see identical bytes. Requests read from either form keep the bytes they received, so
 * forwarding them never serializes again. The factory ties the class to the PSEUDOAddFont minor
 * opcode and marks it as carrying no sequence number.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAddFontRequest;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontOrigin;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class AddFontRequestEnvelope extends XRequestEnvelope<RawAddFontRequest> {

    /**
     * Null until first needed when the envelope was built from objects; set at construction when
     * read from a buffer.
     */
    private byte[] serializedOrigin;
    private byte[] serializedFont;

    /**
     * Counts 8 bytes for the four-byte header and fontIndex. Each block then adds a four-byte
     * length, its bytes and the padding pad gives for that length; e.g. an 8-byte origin and a
     * 12-byte font give 8 + 12 + 16 = 36 plus both paddings. This must agree with writeBody, which
     * fills getSize minus 4 bytes.
     */
    public static int getSize(final RawAddFontRequest request, final byte[] serializedOrigin, final byte[] serializedFont) {
        int size = 8;
        size += 4 + serializedOrigin.length;
        size += XByteBuffer.pad(serializedOrigin.length);
        size += 4 + serializedFont.length;
        size += XByteBuffer.pad(serializedFont.length);

        return size;
    }

    public static AddFontRequestEnvelope create(final int fontIndex,
                                                final FontOrigin origin,
                                                final Font font) {
        final RawAddFontRequest request = new RawAddFontRequest(fontIndex, origin, font);
        // The null arrays defer serialization to getSerializedOrigin and getSerializedFont.
        return new AddFontRequestEnvelope(request, null, null);
    }

    /**
     * The length argument is not used; each block's own CARD32 length prefix bounds how much is
     * read. Each block is deserialized right after it is read, and its padding is then skipped so
     * the buffer position lines up with the next field.
     */
    public static AddFontRequestEnvelope readBody(int length, XByteBuffer in) throws ErrorException {
        final int fontIndex = in.getINT32();
        final int originSize = (int) in.getCARD32();
        final byte[] serializedOrigin = new byte[originSize];
        in.get(serializedOrigin);
        FontOrigin origin = (FontOrigin)CompressionUtility.deserialize(serializedOrigin,true);
        in.skipPad(originSize, 4);
        final int fontSize = (int)in.getCARD32();
        final byte[] serializedFont = new byte[fontSize];
        in.get(serializedFont);
        final Font font = (Font)CompressionUtility.deserialize(serializedFont,true);
        in.skipPad(fontSize, 4);
        RawAddFontRequest request = new RawAddFontRequest(fontIndex, origin, font);
        return new AddFontRequestEnvelope(request, serializedOrigin, serializedFont);
    }

    public static void writeBody(final RawAddFontRequest request, final XByteBuffer buffer, byte[] serializedOrigin,  byte[] serializedFont) {
        buffer.putINT32(request.fontIndex);
        buffer.putCARD32(serializedOrigin.length);
        buffer.put(serializedOrigin);
        buffer.putPad(serializedOrigin.length,4);
        buffer.putCARD32(serializedFont.length);
        buffer.put(serializedFont);
        buffer.putPad(serializedFont.length,4);

    }

    /**
     * Mirrors encode field for field. Unlike the wire body there is no padding, and both lengths
     * use the (32, 8) arguments, which encode must repeat for the two streams to stay in step.
     */
    public static AddFontRequestEnvelope decode(final ForwarderClientState clientCache,
                                                final XDecodeBuffer buffer) {
        final int fontIndex = buffer.decodeINT32();
        final int originSize = buffer.decodeCARD32asInt(32, 8);
        final byte[] serializedOrigin = buffer.decodeLISTofINT8(originSize);
        final FontOrigin origin = (FontOrigin)CompressionUtility.deserialize(serializedOrigin, true);
        final int fontSize = buffer.decodeCARD32asInt(32, 8);
        final byte[] serializedFont = buffer.decodeLISTofINT8(fontSize);
        Font font = (Font)CompressionUtility.deserialize(serializedFont,true);
        final RawAddFontRequest request = new RawAddFontRequest(fontIndex, origin, font);
        return new AddFontRequestEnvelope(request, serializedOrigin, serializedFont);
    }

    public static void encode(final RawAddFontRequest request,
                              final ForwarderClientState clientCache,
                              final SequenceNumberQueueEntry requestCache,
                              final XEncodeBuffer buffer,
                              byte[] origin, byte[] font) {
        // clientCache and requestCache are not consulted, so this form needs no cache state shared
        // between the two ends.
        buffer.encodeINT32(request.fontIndex);
        buffer.encodeCARD32asInt(origin.length, 32, 8);
        buffer.encodeLISTofINT8(origin);
        buffer.encodeCARD32asInt(font.length, 32, 8);
        buffer.encodeLISTofINT8(font);

    }

    /**
     * Used by the factory's create; serialization is deferred just as in the static create.
     */
    public AddFontRequestEnvelope(final RawAddFontRequest request) {
        super(request);
        this.serializedOrigin = null;
        this.serializedFont = null;
    }

    public AddFontRequestEnvelope(final RawAddFontRequest request, byte[] origin, byte[] font) {
        super(request);
        this.serializedOrigin = origin;
        this.serializedFont = font;
    }

    public static final IRequestFactory<RawAddFontRequest> factory = new IRequestFactory<RawAddFontRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOAddFont;
        }

        @Override
        public boolean hasSequenceNumber() {
            return false;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public AddFontRequestEnvelope create(final RawAddFontRequest request) {
            return new AddFontRequestEnvelope(request);
        }

        @Override
        public AddFontRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer in) throws ErrorException {
            return AddFontRequestEnvelope.readBody(length, in);
        }

        @Override
        public AddFontRequestEnvelope decode(final long sequenceNumber, SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return AddFontRequestEnvelope.decode(clientCache, buffer);
        }

        @Override
        public RawAddFontRequest translate(final RawAddFontRequest request, final ITranslator translator) {
            // Returned unchanged: nothing in this request is remapped during playback.
            return request;
        }
    };

    @Override
    public final boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getSize() {
        return getSize(request, getSerializedOrigin(), getSerializedFont());
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        byte[] serializedOrigin = getSerializedOrigin();
        byte[] serializedFont = getSerializedFont();

        // The four bytes subtracted are the header part counted by getSize, which this method does
        // not write. Fetching the arrays once above means the size and the written bytes come from
        // the same arrays.
        final int bodySize = getSize(request, serializedOrigin, serializedFont) - 4;
        final XByteBuffer buffer = output.need(bodySize);
        writeBody(request, buffer, serializedOrigin, serializedFont);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        byte[] serializedOrigin = getSerializedOrigin();
        byte[] serializedFont = getSerializedFont();

        encode(request, clientCache, requestCache, buffer, serializedOrigin, serializedFont);
    }


    /**
     * Serializes the request's origin on the first call and caches the buffer. The method is
     * synchronized, so concurrent first calls share the envelope's lock and the field is set once.
     */
    private synchronized byte[] getSerializedOrigin() {
        if(this.serializedOrigin == null)
        {
            com.meldavex.rx.xserver.clientconnector.SerializedObject serializedQueue = com.meldavex.rx.compressor.jdxpc.CompressionUtility.serialize(((com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAddFontRequest)this.request).origin, true);
            this.serializedOrigin = serializedQueue.getBuf();
        }
        return this.serializedOrigin;
    }

    private synchronized byte[] getSerializedFont() {
        if(this.serializedFont == null)
        {
            com.meldavex.rx.xserver.clientconnector.SerializedObject serializedQueue = com.meldavex.rx.compressor.jdxpc.CompressionUtility.serialize(((com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAddFontRequest)this.request).font, true);
            this.serializedFont = serializedQueue.getBuf();
        }
        return this.serializedFont;
    }

}
