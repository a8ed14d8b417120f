/*
 * Carries the GLX single-op request that sets a pixel-store parameter to a float. It moves a tag,
 * a parameter name and a float value between a RawGLsop_PixelStoref and either plain wire bytes
 * through readBody/writeBody or the compressed stream through decode/encode. The tag and name
 * travel as 32-bit cards, while the value uses the FLOAT32 accessors on each side. The static
 * factory registers the request under the GLX major opcode and its minor opcode, reports it as
 * sequenced but not synchronous, and forwards parsing to the static methods, so all four byte
 * paths must keep the same field order.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_PixelStoref;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_PixelStorefEnvelope extends XRequestEnvelope<RawGLsop_PixelStoref> {
    
    /**
     * Builds an envelope from values already in hand, without reading any buffer.
     */
    public static GLsop_PixelStorefEnvelope create(int clientIndex, long sequenceNumber, int tag, int pname, float param) {
        final RawGLsop_PixelStoref request = new RawGLsop_PixelStoref(clientIndex, sequenceNumber, tag, pname, param);

        return new GLsop_PixelStorefEnvelope(request);
    }

    public static GLsop_PixelStorefEnvelope readBody(
            int clientIndex,
            long sequenceNumber,
            XByteBuffer buffer) throws ErrorException
    {
        // The tag and pname are read as 4-byte cards before the value, so the float always starts
        // 8 bytes into the body.
        final int tag = buffer.getCARD32asInt();
        final int pname = buffer.getCARD32asInt();
        // The value is read with the float accessor, not an integer one. Reading it as an int
        // would return its raw bits, not the number.
        final float param = buffer.getFLOAT32();
        
        final RawGLsop_PixelStoref request = new RawGLsop_PixelStoref(clientIndex, sequenceNumber, tag, pname, param);

        return new GLsop_PixelStorefEnvelope(request);
    }

    public static void writeBody(RawGLsop_PixelStoref request, XByteBuffer buffer) {
        // X_GLsop_PixelStoref
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.pname);
        // The float is written last, into the final 4 of the 12 bytes reserved by the instance
        // writeBody.
        buffer.putFLOAT32(request.param);
    }

    public static GLsop_PixelStorefEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer)
    {
        // X_GLsop_PixelStoref
        final int tag = buffer.decodeCARD32asInt();
        // Must mirror encode: two CARD32 decodes and then one FLOAT32 decode, in that order.
        final int pname = buffer.decodeCARD32asInt();
        // The FLOAT32 decode pairs with encodeFLOAT32 in encode; mixing the integer and float
        // codecs between the two sides would misread the value.
        final float param = buffer.decodeFLOAT32();

        // The client index comes from clientCache, not a parameter as in readBody, and
        // requestCache is not read.
        final RawGLsop_PixelStoref request = new RawGLsop_PixelStoref(clientCache.index, sequenceNumber, tag, pname, param);

        return new GLsop_PixelStorefEnvelope(request);
    }

    public static void encode(
            RawGLsop_PixelStoref request,
            ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buffer)
    {
        // X_GLsop_PixelStoref
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.pname);
        // Last field written, as decode expects it last.
        buffer.encodeFLOAT32(request.param);
    }

    /**
     * Handle for this request type. It reports the opcodes and flags and forwards parsing to the
     * static readBody and decode above.
     */
    public static final IRequestFactory<RawGLsop_PixelStoref> factory = new IRequestFactory<RawGLsop_PixelStoref>()
    {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_PixelStoref;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        // Reports false, as the factories of the list and integer pixel-store envelopes do; only
        // the map-buffer factory reports true.
        public boolean isSynchronous() {
            return false;
        }

        public GLsop_PixelStorefEnvelope create(RawGLsop_PixelStoref request) {
            return new GLsop_PixelStorefEnvelope(request);
        }
        
        public GLsop_PixelStorefEnvelope readBody(
                int clientIndex,
                long sequenceNumber,
                byte detail,
                int bodyLength,
                XByteBuffer buffer) throws ErrorException
        {
            // Detail and bodyLength are not passed on; the body is always read as two cards and
            // one float.
            return GLsop_PixelStorefEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public GLsop_PixelStorefEnvelope decode(
                long sequenceNumber,
                SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache,
                XDecodeBuffer buffer)
        {
            return GLsop_PixelStorefEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Rebinds the request to the translator's client index and sequence number. Tag, pname and
        // the float value are copied as they are.
        @Override
        public RawGLsop_PixelStoref translate(RawGLsop_PixelStoref request, ITranslator translator) {
            return new RawGLsop_PixelStoref(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.tag,
                    request.pname,
                    request.param);
        }
    };

    public GLsop_PixelStorefEnvelope(RawGLsop_PixelStoref request) {
        super(request);
    }

    /**
     * Gives 16 bytes: the 12-byte body (two cards and one float) plus 4 more bytes that writeBody
     * does not write.
     */
    public int getSize() {
        return 16;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves 12 bytes before the static writeBody puts the two cards and the float.
        final XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
    }

    public void encode(
            ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
