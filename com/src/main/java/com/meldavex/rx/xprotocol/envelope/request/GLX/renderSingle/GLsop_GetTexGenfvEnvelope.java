/*
 * Carries one GLX request whose body is three 32-bit fields (tag, coord, pname) between raw wire
 * bytes, the compressed XEncodeBuffer/XDecodeBuffer stream, and a RawGLsop_GetTexGenfv held by the
 * envelope. The static factory registers the GLX major opcode with this minor opcode and points
 * parsing at the static readBody and decode. The instance writeBody and encode methods pass the
 * held request to their static twins. Readers and writers share one fixed field order, tag, coord,
 * pname, and a change to one side must be made on the other.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexGenfv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetTexGenfvEnvelope
    extends XRequestEnvelope<RawGLsop_GetTexGenfv>
{
    /**
     * Factory for this request type. Its isSynchronous answer matches the instance override
     * further down, and both report true.
     */
    public static final IRequestFactory<RawGLsop_GetTexGenfv> factory = new IRequestFactory<RawGLsop_GetTexGenfv>() {
        public OpCode   getMajorOpCode() { return OpCode.GLX; }
        public Enum     getMinorOpCode() { return GLXOpCode.X_GLsop_GetTexGenfv; }
        public boolean  hasSequenceNumber() { return true; }
        public boolean  isSynchronous() { return true; }
        public GLsop_GetTexGenfvEnvelope  create(RawGLsop_GetTexGenfv request) { return new GLsop_GetTexGenfvEnvelope(request); }
        // Detail and length go unused because the body is always the same three fields.
        public GLsop_GetTexGenfvEnvelope  readBody(int clientIndex, long sequenceNumber, byte detail,
                                            int length, XByteBuffer buffer) throws ErrorException { return GLsop_GetTexGenfvEnvelope.readBody(clientIndex, sequenceNumber, buffer); }
        public GLsop_GetTexGenfvEnvelope  decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                            ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetTexGenfvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
        // Builds the replayed request from the translator's client index and sequence number,
        // copying the three body fields as they are.
        public RawGLsop_GetTexGenfv    translate(RawGLsop_GetTexGenfv request, ITranslator translator) {
            return new RawGLsop_GetTexGenfv(translator.getClientIndex(), translator.getSequenceNumber(),
                                            request.tag, request.coord, request.pname);
        }
    };

    public static GLsop_GetTexGenfvEnvelope create(int clientIndex, long sequenceNumber,
                                    int tag, int coord, int pname)
    {
        RawGLsop_GetTexGenfv    request = new RawGLsop_GetTexGenfv(clientIndex, sequenceNumber,
                                            tag, coord, pname);
        return new GLsop_GetTexGenfvEnvelope(request);
    }

    /**
     * Reads tag, coord and pname as CARD32 values, consuming 12 bytes. The order must match the
     * static writeBody.
     */
    public static GLsop_GetTexGenfvEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
                                    throws ErrorException
    {
        int     tag = buffer.getCARD32asInt();
        int     coord = buffer.getCARD32asInt();
        int     pname = buffer.getCARD32asInt();

        RawGLsop_GetTexGenfv    request = new RawGLsop_GetTexGenfv(clientIndex, sequenceNumber, tag, coord, pname);
        return new GLsop_GetTexGenfvEnvelope(request);
    }

    /**
     * Writes 3 × 4 = 12 bytes. The caller provides a buffer that already has room for them, as the
     * instance writeBody does.
     */
    public static void writeBody(RawGLsop_GetTexGenfv request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.coord);
        buffer.putCARD32asInt(request.pname);
    }

    /**
     * Takes the client index from clientCache.index, since this path has no clientIndex parameter.
     * Fields come back in encode's order.
     */
    public static GLsop_GetTexGenfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                    ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int     tag = buffer.decodeCARD32asInt();
        int     coord = buffer.decodeCARD32asInt();
        int     pname = buffer.decodeCARD32asInt();

        RawGLsop_GetTexGenfv    request = new RawGLsop_GetTexGenfv(clientCache.index, sequenceNumber, tag, coord, pname);
        return new GLsop_GetTexGenfvEnvelope(request);
    }

    /**
     * Field order here is the contract with decode and must not change on one side only.
     */
    public static void encode(RawGLsop_GetTexGenfv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
                                    XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.coord);
        buffer.encodeCARD32asInt(request.pname);
    }

    public GLsop_GetTexGenfvEnvelope(RawGLsop_GetTexGenfv request)
    {
        super(request);
    }

    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    /**
     * 12 body bytes plus 4 bytes not written by writeBody make the 16-byte request.
     */
    @Override
    public int getSize()
    {
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Asks for exactly the 12 bytes the static writer fills.
        XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
