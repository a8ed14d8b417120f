/*
 * Converts a GLX single-op request holding a tag and a parameter name between its in-memory form,
 * the plain byte form read by readBody and written by writeBody, and the compressed stream form
 * handled by decode and encode. The body is fixed at two CARD32 fields, tag then pname, and each
 * reader must take them in the order its writer emits them. The factory registers the opcodes and
 * delegates to the static helpers, and the instance methods forward to the same statics with the
 * wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetBooleanv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetBooleanvEnvelope extends XRequestEnvelope<RawGLsop_GetBooleanv> {
    
    /**
     * Registered under major opcode GLX with this minor opcode, with a sequence number and as
     * synchronous. It never needs the header length, since the body size is fixed.
     */
    public static final IRequestFactory<RawGLsop_GetBooleanv> factory = new IRequestFactory<RawGLsop_GetBooleanv>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }
    
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_GetBooleanv;
        }
    
        public boolean hasSequenceNumber()
        {
            return true;
        }
    
        public boolean isSynchronous()
        {
            return true;
        }
    
        public GLsop_GetBooleanvEnvelope create(RawGLsop_GetBooleanv request)
        {
            return new GLsop_GetBooleanvEnvelope(request);
        }
    
        public GLsop_GetBooleanvEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
            throws ErrorException
        {
            // The detail byte and header length go unused because the body is always 8 bytes.
            return GLsop_GetBooleanvEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
    
        public GLsop_GetBooleanvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return GLsop_GetBooleanvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
    
        public RawGLsop_GetBooleanv translate(RawGLsop_GetBooleanv request, ITranslator translator)
        {
            // Rebuilds the request with the translator's client index and sequence number, keeping
            // tag and pname from the recording.
            return new RawGLsop_GetBooleanv(translator.getClientIndex(), translator.getSequenceNumber(),
                request.tag, request.pname
            );
        }
    
    };

    public static GLsop_GetBooleanvEnvelope create(int clientIndex, long sequenceNumber, int tag, int pname) {
        RawGLsop_GetBooleanv request = new RawGLsop_GetBooleanv(clientIndex, sequenceNumber, tag, pname);
        return new GLsop_GetBooleanvEnvelope(request);
    }
    
    /**
     * Reads tag then pname, matching the order writeBody writes them.
     */
    public static GLsop_GetBooleanvEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int pname = buffer.getCARD32asInt();
        RawGLsop_GetBooleanv request = new RawGLsop_GetBooleanv(clientIndex, sequenceNumber, tag, pname);
        return new GLsop_GetBooleanvEnvelope(request);
    }
    
    public static void writeBody(RawGLsop_GetBooleanv request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.pname);
    }
    
    /**
     * The client index is taken from clientCache.index, while the sequence number is passed in.
     */
    public static GLsop_GetBooleanvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int pname = buffer.decodeCARD32asInt();
        RawGLsop_GetBooleanv request = new RawGLsop_GetBooleanv(clientCache.index, sequenceNumber, tag, pname);
        return new GLsop_GetBooleanvEnvelope(request);
    }

    public static void encode(RawGLsop_GetBooleanv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.pname);
    }
    

    public GLsop_GetBooleanvEnvelope(RawGLsop_GetBooleanv request) {
        super(request);
    }
    
    public boolean isSynchronous() {
        return true;
    }

    public int getSize() {
        // 12 bytes is the 4-byte header plus two CARD32 fields.
        return 12;
    }


    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves the 8 body bytes only, because the header is written outside writeBody.
        XByteBuffer buffer = output.need(8);
        GLsop_GetBooleanvEnvelope.writeBody(request, buffer);
    }
    
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        GLsop_GetBooleanvEnvelope.encode(request,  clientCache, requestCache, buffer);
    }

}
