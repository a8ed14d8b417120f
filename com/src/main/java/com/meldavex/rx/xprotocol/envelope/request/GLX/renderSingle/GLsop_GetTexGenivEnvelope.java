/*
 * Moves one GLX request with a fixed body of three 32-bit fields (tag, coord, pname) between raw X
 * wire bytes, the compressed stream of XEncodeBuffer and XDecodeBuffer, and the
 * RawGLsop_GetTexGeniv value an envelope wraps. The static factory binds the GLX major opcode and
 * this minor opcode to the static readers. The instance writeBody and encode delegate to the
 * static writers using the wrapped request. Each reader and writer pair relies on the same field
 * order: tag, coord, pname.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexGeniv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetTexGenivEnvelope
    extends XRequestEnvelope<RawGLsop_GetTexGeniv>
{
    /**
     * Per-type factory. It and the instance override both declare the request synchronous and must
     * agree.
     */
    public static final IRequestFactory<RawGLsop_GetTexGeniv> factory = new IRequestFactory<RawGLsop_GetTexGeniv>() {
        public OpCode   getMajorOpCode() { return OpCode.GLX; }
        public Enum     getMinorOpCode() { return GLXOpCode.X_GLsop_GetTexGeniv; }
        public boolean  hasSequenceNumber() { return true; }
        public boolean  isSynchronous() { return true; }
        public GLsop_GetTexGenivEnvelope  create(RawGLsop_GetTexGeniv request) { return new GLsop_GetTexGenivEnvelope(request); }
        // The body never varies in size, so detail and length are ignored here.
        public GLsop_GetTexGenivEnvelope  readBody(int clientIndex, long sequenceNumber, byte detail,
                                            int length, XByteBuffer buffer) throws ErrorException { return GLsop_GetTexGenivEnvelope.readBody(clientIndex, sequenceNumber, buffer); }
        public GLsop_GetTexGenivEnvelope  decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                            ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetTexGenivEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
        // Replay keeps tag, coord and pname but takes the client index and sequence number from
        // the translator.
        public RawGLsop_GetTexGeniv    translate(RawGLsop_GetTexGeniv request, ITranslator translator) {
            return new RawGLsop_GetTexGeniv(translator.getClientIndex(), translator.getSequenceNumber(),
                                            request.tag, request.coord, request.pname);
        }
    };

    public static GLsop_GetTexGenivEnvelope create(int clientIndex, long sequenceNumber,
                                    int tag, int coord, int pname)
    {
        RawGLsop_GetTexGeniv    request = new RawGLsop_GetTexGeniv(clientIndex, sequenceNumber,
                                            tag, coord, pname);
        return new GLsop_GetTexGenivEnvelope(request);
    }

    /**
     * Consumes exactly 12 bytes: three CARD32 fields in the order the static writeBody puts them.
     */
    public static GLsop_GetTexGenivEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
                                    throws ErrorException
    {
        int     tag = buffer.getCARD32asInt();
        int     coord = buffer.getCARD32asInt();
        int     pname = buffer.getCARD32asInt();

        RawGLsop_GetTexGeniv    request = new RawGLsop_GetTexGeniv(clientIndex, sequenceNumber, tag, coord, pname);
        return new GLsop_GetTexGenivEnvelope(request);
    }

    /**
     * Puts three 4-byte fields, 12 bytes in total, into a buffer the caller has already sized.
     */
    public static void writeBody(RawGLsop_GetTexGeniv request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.coord);
        buffer.putCARD32asInt(request.pname);
    }

    /**
     * Unlike readBody, the client index is read from clientCache rather than passed in.
     */
    public static GLsop_GetTexGenivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                    ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int     tag = buffer.decodeCARD32asInt();
        int     coord = buffer.decodeCARD32asInt();
        int     pname = buffer.decodeCARD32asInt();

        RawGLsop_GetTexGeniv    request = new RawGLsop_GetTexGeniv(clientCache.index, sequenceNumber, tag, coord, pname);
        return new GLsop_GetTexGenivEnvelope(request);
    }

    /**
     * Encodes the fields in the order decode expects. Reordering either side breaks round trips.
     */
    public static void encode(RawGLsop_GetTexGeniv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
                                    XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.coord);
        buffer.encodeCARD32asInt(request.pname);
    }

    public GLsop_GetTexGenivEnvelope(RawGLsop_GetTexGeniv request)
    {
        super(request);
    }

    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    /**
     * 16 bytes: the 12-byte body from writeBody plus 4 bytes outside it.
     */
    @Override
    public int getSize()
    {
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Requests room for the 12 body bytes the static writer emits.
        XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
