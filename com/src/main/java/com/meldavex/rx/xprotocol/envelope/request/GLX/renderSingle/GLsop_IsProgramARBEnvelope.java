/*
 * Wraps a GLX IsProgramARB request, made of a tag and a program value held in a RawGL_IsProgram,
 * for the plain byte stream, the compressed stream and replay. The static factory links the GLX
 * major opcode and the IsProgramARB minor opcode to the static readBody, decode and translate
 * methods. The instance writeBody and encode pass the wrapped request to the static writers. All
 * four readers and writers use the same layout of tag followed by program, each 32 bits wide, and
 * readers wrap the program value in a new RawGL_IsProgram before building the request.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsProgram;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsProgramARB;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_IsProgramARBEnvelope extends XRequestEnvelope<RawGLsop_IsProgramARB>
{
    /**
     * Handler registered for this request; it declares a sequence number and synchronous handling,
     * as the instance isSynchronous does.
     */
    public static final IRequestFactory<RawGLsop_IsProgramARB> factory = new IRequestFactory<RawGLsop_IsProgramARB>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_IsProgramARB;        }

        public boolean hasSequenceNumber() {
            return true;        }

        public boolean isSynchronous() {
            return true;        }

        public GLsop_IsProgramARBEnvelope create(RawGLsop_IsProgramARB request) {
            return new GLsop_IsProgramARBEnvelope(request);        }

        // Detail and length are not needed here, since the body is a fixed pair of 32-bit fields.
        public GLsop_IsProgramARBEnvelope readBody(int client, long serverSequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_IsProgramARBEnvelope.readBody(client, serverSequenceNumber, buffer); }

        public GLsop_IsProgramARBEnvelope decode(long serverSequenceNumber, SequenceNumberQueueEntry requestDetails, ForwarderClientState clientDetails, XDecodeBuffer buffer) {
            return GLsop_IsProgramARBEnvelope.decode(serverSequenceNumber, requestDetails, clientDetails, buffer);        }

        // The replayed request takes its client index and sequence number from the translator and
        // receives the same data reference along with the original tag.
        public RawGLsop_IsProgramARB translate(RawGLsop_IsProgramARB request, ITranslator translator) {
            return new RawGLsop_IsProgramARB(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data); }
    };

    /**
     * Data must not be null, because writeBody and encode both read data.program and would throw a
     * NullPointerException.
     */
    public static GLsop_IsProgramARBEnvelope create(int client, long sequence, int tag, RawGL_IsProgram data)
    {
        RawGLsop_IsProgramARB request = new RawGLsop_IsProgramARB(client, sequence, tag, data);
        return new GLsop_IsProgramARBEnvelope(request);
    }

    /**
     * Tag is read before program; swapping the order would break the match with writeBody.
     */
    public static GLsop_IsProgramARBEnvelope readBody(int client, long sequence, XByteBuffer source) throws ErrorException
    {
        int tag = source.getCARD32asInt();
        int program = source.getCARD32asInt();
        RawGL_IsProgram data = new RawGL_IsProgram(program);
        RawGLsop_IsProgramARB request = new RawGLsop_IsProgramARB(client, sequence, tag, data);
        return new GLsop_IsProgramARBEnvelope(request);
    }

    public static void writeBody(RawGLsop_IsProgramARB request, XByteBuffer target)
    {
        target.putCARD32asInt(request.tag);
        target.putCARD32asInt(request.data.program);
    }

    /**
     * The client index is taken from the forwarder client state, and the queue entry goes unused.
     */
    public static GLsop_IsProgramARBEnvelope decode(long sequence, SequenceNumberQueueEntry details, ForwarderClientState client, XDecodeBuffer buffer)
    {
        int tag = buffer.decodeCARD32asInt();
        int program = buffer.decodeCARD32asInt();
        RawGL_IsProgram data = new RawGL_IsProgram(program);
        RawGLsop_IsProgramARB request = new RawGLsop_IsProgramARB(client.index, sequence, tag, data);
        return new GLsop_IsProgramARBEnvelope(request);
    }

    /**
     * Only tag and program reach the compressed stream; client state and queue entry are ignored.
     */
    public static void encode(RawGLsop_IsProgramARB request, ForwarderClientState client, SequenceNumberQueueEntry details, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.program);
    }

    public GLsop_IsProgramARBEnvelope(RawGLsop_IsProgramARB request) {
        super(request);
    }

    public boolean isSynchronous() {
        return true;
    }

    /**
     * Gives 12 bytes, though writeBody reserves only 8; the remaining 4 are not written here.
     */
    public int getSize() {
        return 12;
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Requests 8 bytes, enough for tag and program.
        XByteBuffer target = buffer.need(8);
        writeBody(request, target);
    }

    public void encode(ForwarderClientState client, SequenceNumberQueueEntry details, XEncodeBuffer buffer)
    {
        encode(request, client, details, buffer);
    }
}
