/*
 * Converts a GLX single-op request made of a tag and a data object holding a target and a value
 * between its in-memory form, the plain byte form read by readBody and written by writeBody, and
 * the compressed stream form handled by decode and encode. The body is three 4-byte fields: tag
 * and target as CARD32, and value as the signed INT32. Each reader takes them in the order its
 * writer emits them. The factory registers the opcodes and delegates to the static helpers, and
 * the instance methods forward to the same statics with the wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetBufferParameteriv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetBufferParameteriv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetBufferParameterivEnvelope extends XRequestEnvelope<RawGLsop_GetBufferParameteriv> {
    
    /**
     * Registered under major opcode GLX with this minor opcode, carrying a sequence number and
     * flagged synchronous to match the instance method.
     */
    public static final IRequestFactory<RawGLsop_GetBufferParameteriv> factory = new IRequestFactory<RawGLsop_GetBufferParameteriv>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }
    
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_GetBufferParameteriv;
        }
    
        public boolean hasSequenceNumber()
        {
            return true;
        }
    
        public boolean isSynchronous()
        {
            return true;
        }
    
        public GLsop_GetBufferParameterivEnvelope create(RawGLsop_GetBufferParameteriv request)
        {
            return new GLsop_GetBufferParameterivEnvelope(request);
        }
    
        public GLsop_GetBufferParameterivEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
            throws ErrorException
        {
            // Detail and header length are not passed on because the 12-byte body layout is fixed.
            return GLsop_GetBufferParameterivEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
    
        public GLsop_GetBufferParameterivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return GLsop_GetBufferParameterivEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
    
        public RawGLsop_GetBufferParameteriv translate(RawGLsop_GetBufferParameteriv request, ITranslator translator)
        {
            // Keeps the recorded tag and data but uses the translator's client index and sequence
            // number for playback.
            return new RawGLsop_GetBufferParameteriv(translator.getClientIndex(), translator.getSequenceNumber(),
                request.tag, request.data
            );
        }
    
    };

    public static GLsop_GetBufferParameterivEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetBufferParameteriv data) {
        RawGLsop_GetBufferParameteriv request = new RawGLsop_GetBufferParameteriv(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetBufferParameterivEnvelope(request);
    }
    
    public static GLsop_GetBufferParameterivEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int target = buffer.getCARD32asInt();
        // Value is read as signed INT32 rather than CARD32, and writeBody and both stream methods
        // use the signed form for it as well.
        int value = buffer.getINT32();
        RawGL_GetBufferParameteriv data = new RawGL_GetBufferParameteriv(target, value);
        RawGLsop_GetBufferParameteriv request = new RawGLsop_GetBufferParameteriv(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetBufferParameterivEnvelope(request);
    }
    
    public static void writeBody(RawGLsop_GetBufferParameteriv request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.target);
        buffer.putINT32(request.data.value);
    }
    
    /**
     * Decodes in the same order encode writes: tag, target, then the signed value. The client
     * index comes from clientCache.index.
     */
    public static GLsop_GetBufferParameterivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int target = buffer.decodeCARD32asInt();
        int value = buffer.decodeINT32();
        RawGL_GetBufferParameteriv data = new RawGL_GetBufferParameteriv(target, value);
        RawGLsop_GetBufferParameteriv request = new RawGLsop_GetBufferParameteriv(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetBufferParameterivEnvelope(request);
    }

    public static void encode(RawGLsop_GetBufferParameteriv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Field order here must stay identical to decode, since the stream carries no field tags.
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.target);
        buffer.encodeINT32(request.data.value);
    }
    

    public GLsop_GetBufferParameterivEnvelope(RawGLsop_GetBufferParameteriv request) {
        super(request);
    }
    
    public boolean isSynchronous() {
        return true;
    }

    public int getSize() {
        // 16 bytes is the 4-byte header plus three 4-byte body fields.
        return 16;
    }


    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Only the 12 body bytes are reserved, because writeBody does not write the header.
        XByteBuffer buffer = output.need(12);
        GLsop_GetBufferParameterivEnvelope.writeBody(request, buffer);
    }
    
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        GLsop_GetBufferParameterivEnvelope.encode(request,  clientCache, requestCache, buffer);
    }

}
