/*
 * Carries the GLX single-op request that sets a pixel-store parameter to an integer. It moves a
 * tag, a parameter name and a value between a RawGLsop_PixelStorei and either plain wire bytes
 * through readBody/writeBody or the compressed stream through decode/encode. The tag and name use
 * the CARD32 accessors and the value uses the INT32 ones on every path. The static factory
 * registers the request under the GLX major opcode and its minor opcode, reports it as sequenced
 * but not synchronous, and sends parsing to the static methods, which must all keep the same field
 * order.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_PixelStorei;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_PixelStoreiEnvelope extends XRequestEnvelope<RawGLsop_PixelStorei> {
    
    /**
     * Builds an envelope from values already in hand, without reading any buffer.
     */
    public static GLsop_PixelStoreiEnvelope create(int clientIndex, long sequenceNumber, int tag, int pname, int param) {
        final RawGLsop_PixelStorei request = new RawGLsop_PixelStorei(clientIndex, sequenceNumber, tag, pname, param);

        return new GLsop_PixelStoreiEnvelope(request);
    }

    public static GLsop_PixelStoreiEnvelope readBody(
            int clientIndex,
            long sequenceNumber,
            XByteBuffer buffer) throws ErrorException
    {
        // Tag and pname come first as 4-byte cards, so the value starts 8 bytes into the body.
        final int tag = buffer.getCARD32asInt();
        final int pname = buffer.getCARD32asInt();
        // Reads the value with getINT32 rather than the CARD32 accessor used for the other two
        // fields, and writeBody pairs it with putINT32.
        final int param = buffer.getINT32();
        
        final RawGLsop_PixelStorei request = new RawGLsop_PixelStorei(clientIndex, sequenceNumber, tag, pname, param);

        return new GLsop_PixelStoreiEnvelope(request);
    }

    public static void writeBody(RawGLsop_PixelStorei request, XByteBuffer buffer) {
        // X_GLsop_PixelStorei
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.pname);
        // The value fills the last 4 of the 12 bytes reserved by the instance writeBody.
        buffer.putINT32(request.param);
    }

    public static GLsop_PixelStoreiEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer)
    {
        // X_GLsop_PixelStorei
        final int tag = buffer.decodeCARD32asInt();
        // Must mirror encode: two CARD32 decodes and then one INT32 decode.
        final int pname = buffer.decodeCARD32asInt();
        // Pairs with encodeINT32 in encode. Switching one side to the CARD32 codec would make the
        // two sides use different codecs for the same field.
        final int param = buffer.decodeINT32();

        // The client index comes from clientCache rather than a parameter as in readBody;
        // requestCache is not read.
        final RawGLsop_PixelStorei request = new RawGLsop_PixelStorei(clientCache.index, sequenceNumber, tag, pname, param);

        return new GLsop_PixelStoreiEnvelope(request);
    }

    public static void encode(
            RawGLsop_PixelStorei request,
            ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buffer)
    {
        // X_GLsop_PixelStorei
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.pname);
        // Written last, matching the order in which decode reads it.
        buffer.encodeINT32(request.param);
    }

    /**
     * Handle for this request type. It reports the opcodes and flags and forwards parsing to the
     * static readBody and decode above.
     */
    public static final IRequestFactory<RawGLsop_PixelStorei> factory = new IRequestFactory<RawGLsop_PixelStorei>()
    {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_PixelStorei;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        // Reports false, as the list and float pixel-store factories do; only the map-buffer
        // factory reports true.
        public boolean isSynchronous() {
            return false;
        }

        public GLsop_PixelStoreiEnvelope create(RawGLsop_PixelStorei request) {
            return new GLsop_PixelStoreiEnvelope(request);
        }
        
        public GLsop_PixelStoreiEnvelope readBody(
                int clientIndex,
                long sequenceNumber,
                byte detail,
                int bodyLength,
                XByteBuffer buffer) throws ErrorException
        {
            // Detail and bodyLength are not passed on; the body is always read as the fixed three
            // fields.
            return GLsop_PixelStoreiEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public GLsop_PixelStoreiEnvelope decode(
                long sequenceNumber,
                SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache,
                XDecodeBuffer buffer)
        {
            return GLsop_PixelStoreiEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Rebinds the request to the translator's client index and sequence number. Tag, pname and
        // param are copied as they are.
        @Override
        public RawGLsop_PixelStorei translate(RawGLsop_PixelStorei request, ITranslator translator) {
            return new RawGLsop_PixelStorei(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.tag,
                    request.pname,
                    request.param);
        }
    };

    public GLsop_PixelStoreiEnvelope(RawGLsop_PixelStorei request) {
        super(request);
    }

    /**
     * Gives 16 bytes: the 12-byte body plus 4 more bytes that writeBody does not write.
     */
    public int getSize() {
        return 16;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly 12 bytes for the three 4-byte fields before the static writeBody fills
        // them.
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
