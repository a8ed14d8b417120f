/*
 * Wraps a GLX IsProgram request, a tag plus a program value carried in a RawGL_IsProgram, so it
 * can move over the plain byte stream and the compressed stream and be rebuilt during replay. The
 * static factory maps the GLX major opcode and the IsProgram minor opcode to the static readBody,
 * decode and translate methods. The instance writeBody and encode forward the wrapped request to
 * the static writers. The layout is fixed: tag then program, each a 32-bit field, read and written
 * in that order by every reader and writer.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsProgram;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_IsProgramEnvelope extends XRequestEnvelope<RawGLsop_IsProgram>
{
    /**
     * Factory for this request; it states that the request has a sequence number and is
     * synchronous, in line with the instance method.
     */
    public static final IRequestFactory<RawGLsop_IsProgram> factory = new IRequestFactory<RawGLsop_IsProgram>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_IsProgram;        }

        public boolean hasSequenceNumber() {
            return true;        }

        public boolean isSynchronous() {
            return true;        }

        public GLsop_IsProgramEnvelope create(RawGLsop_IsProgram request) {
            return new GLsop_IsProgramEnvelope(request);        }

        // The detail and length arguments are dropped because the body is always two 32-bit
        // fields.
        public GLsop_IsProgramEnvelope readBody(int client, long serverSequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_IsProgramEnvelope.readBody(client, serverSequenceNumber, buffer); }

        public GLsop_IsProgramEnvelope decode(long serverSequenceNumber, SequenceNumberQueueEntry requestDetails, ForwarderClientState clientDetails, XDecodeBuffer buffer) {
            return GLsop_IsProgramEnvelope.decode(serverSequenceNumber, requestDetails, clientDetails, buffer);        }

        // Only client index and sequence number are replaced from the translator; tag and the same
        // data reference pass through.
        public RawGLsop_IsProgram translate(RawGLsop_IsProgram request, ITranslator translator) {
            return new RawGLsop_IsProgram(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data); }
    };

    /**
     * Passing null data causes a NullPointerException later, when writeBody or encode reads
     * data.program.
     */
    public static GLsop_IsProgramEnvelope create(int client, long sequence, int tag, RawGL_IsProgram data)
    {
        RawGLsop_IsProgram request = new RawGLsop_IsProgram(client, sequence, tag, data);
        return new GLsop_IsProgramEnvelope(request);
    }

    /**
     * Reads tag, then program, and wraps program in a fresh RawGL_IsProgram before the request is
     * built.
     */
    public static GLsop_IsProgramEnvelope readBody(int client, long sequence, XByteBuffer source) throws ErrorException
    {
        int tag = source.getCARD32asInt();
        int program = source.getCARD32asInt();
        RawGL_IsProgram data = new RawGL_IsProgram(program);
        RawGLsop_IsProgram request = new RawGLsop_IsProgram(client, sequence, tag, data);
        return new GLsop_IsProgramEnvelope(request);
    }

    public static void writeBody(RawGLsop_IsProgram request, XByteBuffer target)
    {
        target.putCARD32asInt(request.tag);
        target.putCARD32asInt(request.data.program);
    }

    /**
     * The client index is read from the client state; the queue entry is not used.
     */
    public static GLsop_IsProgramEnvelope decode(long sequence, SequenceNumberQueueEntry details, ForwarderClientState client, XDecodeBuffer buffer)
    {
        int tag = buffer.decodeCARD32asInt();
        int program = buffer.decodeCARD32asInt();
        RawGL_IsProgram data = new RawGL_IsProgram(program);
        RawGLsop_IsProgram request = new RawGLsop_IsProgram(client.index, sequence, tag, data);
        return new GLsop_IsProgramEnvelope(request);
    }

    /**
     * Encodes tag then program, the order decode expects; client state and queue entry are not
     * consulted.
     */
    public static void encode(RawGLsop_IsProgram request, ForwarderClientState client, SequenceNumberQueueEntry details, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.program);
    }

    public GLsop_IsProgramEnvelope(RawGLsop_IsProgram request) {
        super(request);
    }

    public boolean isSynchronous() {
        return true;
    }

    /**
     * Reports 12 bytes against the 8 body bytes that writeBody reserves, leaving 4 bytes that this
     * class does not write.
     */
    public int getSize() {
        return 12;
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Takes exactly 8 bytes from the output buffer for the two fields written next.
        XByteBuffer target = buffer.need(8);
        writeBody(request, target);
    }

    public void encode(ForwarderClientState client, SequenceNumberQueueEntry details, XEncodeBuffer buffer)
    {
        encode(request, client, details, buffer);
    }
}
