/*
 * Converts a GLX single-op request carrying a tag, a container id and a maximum count between its
 * in-memory form and two wire forms. One wire form is the plain byte form, read by readBody and
 * written by writeBody through XByteBuffer. The other is the compressed stream form, handled by
 * decode and encode through XDecodeBuffer and XEncodeBuffer. The factory routes parsing, stream
 * decoding and replay translation to the static methods, and the instance methods forward to the
 * same statics using the wrapped request. Each reader must take the three CARD32 fields in the
 * same order its writer emits them: tag, container, maxcount.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetAttachedObjectsARB;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetAttachedObjectsARB;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetAttachedObjectsARBEnvelope extends XRequestEnvelope<RawGLsop_GetAttachedObjectsARB> {
    
    /**
     * Registers the request under major opcode GLX and this minor opcode, and marks it as carrying
     * a sequence number and as synchronous, matching the instance isSynchronous. Its methods only
     * delegate to the static helpers below or rebuild the raw request.
     */
    public static final IRequestFactory<RawGLsop_GetAttachedObjectsARB> factory = new IRequestFactory<RawGLsop_GetAttachedObjectsARB>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }
    
        public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_GetAttachedObjectsARB;
        }
    
        public boolean hasSequenceNumber()
        {
            return true;
        }
    
        public boolean isSynchronous()
        {
            return true;
        }
    
        public GLsop_GetAttachedObjectsARBEnvelope create(RawGLsop_GetAttachedObjectsARB request)
        {
            return new GLsop_GetAttachedObjectsARBEnvelope(request);
        }
    
        // The detail byte and header length are ignored because the body has a fixed 12-byte
        // layout.
        public GLsop_GetAttachedObjectsARBEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
            throws ErrorException
        {
            return GLsop_GetAttachedObjectsARBEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
    
        public GLsop_GetAttachedObjectsARBEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return GLsop_GetAttachedObjectsARBEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
    
        // Keeps tag and data from the recorded request but takes the client index and sequence
        // number from the translator, so the replayed request is numbered for the playback
        // session.
        public RawGLsop_GetAttachedObjectsARB translate(RawGLsop_GetAttachedObjectsARB request, ITranslator translator)
        {
            return new RawGLsop_GetAttachedObjectsARB(translator.getClientIndex(), translator.getSequenceNumber(),
                request.tag, request.data
            );
        }
    
    };

    public static GLsop_GetAttachedObjectsARBEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetAttachedObjectsARB data) {
        RawGLsop_GetAttachedObjectsARB request = new RawGLsop_GetAttachedObjectsARB(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetAttachedObjectsARBEnvelope(request);
    }
    
    /**
     * Reads the 12-byte body of three CARD32 values, which must follow the same order writeBody
     * uses.
     */
    public static GLsop_GetAttachedObjectsARBEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int container = buffer.getCARD32asInt();
        int maxcount = buffer.getCARD32asInt();
        RawGL_GetAttachedObjectsARB data = new RawGL_GetAttachedObjectsARB(container, maxcount);
        RawGLsop_GetAttachedObjectsARB request = new RawGLsop_GetAttachedObjectsARB(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetAttachedObjectsARBEnvelope(request);
    }
    
    public static void writeBody(RawGLsop_GetAttachedObjectsARB request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.container);
        buffer.putCARD32asInt(request.data.maxcount);
    }
    
    /**
     * The client index comes from clientCache.index rather than a parameter. The three values are
     * decoded in the same order encode writes them.
     */
    public static GLsop_GetAttachedObjectsARBEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int container = buffer.decodeCARD32asInt();
        int maxcount = buffer.decodeCARD32asInt();
        RawGL_GetAttachedObjectsARB data = new RawGL_GetAttachedObjectsARB(container, maxcount);
        RawGLsop_GetAttachedObjectsARB request = new RawGLsop_GetAttachedObjectsARB(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetAttachedObjectsARBEnvelope(request);
    }

    public static void encode(RawGLsop_GetAttachedObjectsARB request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.container);
        buffer.encodeCARD32asInt(request.data.maxcount);
    }
    

    public GLsop_GetAttachedObjectsARBEnvelope(RawGLsop_GetAttachedObjectsARB request) {
        super(request);
    }
    
    public boolean isSynchronous() {
        return true;
    }

    /**
     * 16 bytes is the 4-byte request header plus the 12-byte body of three CARD32 fields.
     */
    public int getSize() {
        return 16;
    }


    /**
     * Reserves only the 12 body bytes, since the 4-byte header is not part of what writeBody
     * produces.
     */
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        XByteBuffer buffer = output.need(12);
        GLsop_GetAttachedObjectsARBEnvelope.writeBody(request, buffer);
    }
    
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        GLsop_GetAttachedObjectsARBEnvelope.encode(request,  clientCache, requestCache, buffer);
    }

}
