/*
 * Converts one GLX request with three 32-bit fields (tag, coord, pname) between three forms: raw X
 * wire bytes, the compressed stream read and written through XDecodeBuffer and XEncodeBuffer, and
 * a RawGLsop_GetTexGendv value held by the envelope. The static factory links the GLX major opcode
 * and this minor opcode to the static readBody and decode readers. The instance writeBody and
 * encode methods hand the held request to the static writers. Every reader must take the fields in
 * the same order its writer emits them: tag, coord, pname.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexGendv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetTexGendvEnvelope
    extends XRequestEnvelope<RawGLsop_GetTexGendv>
{
    /**
     * Registry entry for this request type. The factory and the instance each answer
     * isSynchronous, so the two answers must be changed together.
     */
    public static final IRequestFactory<RawGLsop_GetTexGendv> factory = new IRequestFactory<RawGLsop_GetTexGendv>() {
        public OpCode   getMajorOpCode() { return OpCode.GLX; }
        public Enum     getMinorOpCode() { return GLXOpCode.X_GLsop_GetTexGendv; }
        public boolean  hasSequenceNumber() { return true; }
        public boolean  isSynchronous() { return true; }
        public GLsop_GetTexGendvEnvelope  create(RawGLsop_GetTexGendv request) { return new GLsop_GetTexGendvEnvelope(request); }
        // The body layout is fixed, so detail and length are not handed to the reader.
        public GLsop_GetTexGendvEnvelope  readBody(int clientIndex, long sequenceNumber, byte detail,
                                            int length, XByteBuffer buffer) throws ErrorException { return GLsop_GetTexGendvEnvelope.readBody(clientIndex, sequenceNumber, buffer); }
        public GLsop_GetTexGendvEnvelope  decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                            ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetTexGendvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
        // Replay copy: tag, coord and pname carry over unchanged, while the client index and
        // sequence number are replaced by the translator's.
        public RawGLsop_GetTexGendv    translate(RawGLsop_GetTexGendv request, ITranslator translator) {
            return new RawGLsop_GetTexGendv(translator.getClientIndex(), translator.getSequenceNumber(),
                                            request.tag, request.coord, request.pname);
        }
    };

    public static GLsop_GetTexGendvEnvelope create(int clientIndex, long sequenceNumber,
                                    int tag, int coord, int pname)
    {
        RawGLsop_GetTexGendv    request = new RawGLsop_GetTexGendv(clientIndex, sequenceNumber,
                                            tag, coord, pname);
        return new GLsop_GetTexGendvEnvelope(request);
    }

    /**
     * Reads the 12-byte body as three CARD32 values in wire order. The result carries the caller's
     * client index and sequence number.
     */
    public static GLsop_GetTexGendvEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
                                    throws ErrorException
    {
        int     tag = buffer.getCARD32asInt();
        int     coord = buffer.getCARD32asInt();
        int     pname = buffer.getCARD32asInt();

        RawGLsop_GetTexGendv    request = new RawGLsop_GetTexGendv(clientIndex, sequenceNumber, tag, coord, pname);
        return new GLsop_GetTexGendvEnvelope(request);
    }

    /**
     * Emits the fields in the order readBody reads them, 4 bytes each and 12 in all. The buffer
     * passed in must already have room for them.
     */
    public static void writeBody(RawGLsop_GetTexGendv request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.coord);
        buffer.putCARD32asInt(request.pname);
    }

    /**
     * Compressed-stream counterpart of readBody. The client index comes from clientCache rather
     * than from a parameter.
     */
    public static GLsop_GetTexGendvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                    ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int     tag = buffer.decodeCARD32asInt();
        int     coord = buffer.decodeCARD32asInt();
        int     pname = buffer.decodeCARD32asInt();

        RawGLsop_GetTexGendv    request = new RawGLsop_GetTexGendv(clientCache.index, sequenceNumber, tag, coord, pname);
        return new GLsop_GetTexGendvEnvelope(request);
    }

    /**
     * Must encode tag, coord and pname in exactly this order, since decode reads them back by
     * position.
     */
    public static void encode(RawGLsop_GetTexGendv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
                                    XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.coord);
        buffer.encodeCARD32asInt(request.pname);
    }

    public GLsop_GetTexGendvEnvelope(RawGLsop_GetTexGendv request)
    {
        super(request);
    }

    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    /**
     * Full request size in bytes: the 12 body bytes written by writeBody plus 4 bytes outside the
     * body, giving 16.
     */
    @Override
    public int getSize()
    {
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Reserves the 12 body bytes (3 × 4) before the static writer fills them.
        XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
