/*
 * Wraps a GLX single request that fetches a shader's source text, holding a tag, a shader id and a
 * maximum length. The raw X body passes through readBody and writeBody, and the compressed
 * forwarder stream passes through decode and encode. Both use the field order tag, shader, maxlen,
 * with maxlen carried as a signed INT32. The factory hooks these static routines into generic
 * dispatch under the GLX opcode, and the instance methods delegate to them with the held request.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetShaderSource;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetShaderSource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetShaderSourceEnvelope extends XRequestEnvelope<RawGLsop_GetShaderSource>
    {
    /**
     * Registers this request with generic dispatch. It gives the GLX major opcode and a minor
     * opcode, marks the request sequenced and synchronous, and bridges the generic readBody,
     * decode and translate calls to the static methods here.
     */
    public static final IRequestFactory<RawGLsop_GetShaderSource> factory = 
        new IRequestFactory<RawGLsop_GetShaderSource>()
        {
            public OpCode getMajorOpCode() { return OpCode.GLX; }
            // The minor opcode is the enum constant with the ARB suffix, while the class and
            // request type names carry no suffix.
            public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetShaderSourceARB; }
    
            public boolean hasSequenceNumber() { return true; }        
            public boolean isSynchronous() { return true; }
            
            public GLsop_GetShaderSourceEnvelope create(RawGLsop_GetShaderSource request) 
            {
                return new GLsop_GetShaderSourceEnvelope(request);
            }
            
            // The body is a fixed 12 bytes, so the detail byte and body length are not forwarded.
            public GLsop_GetShaderSourceEnvelope readBody(int clientIndex,
                long sequenceNumber, byte detailByte, int bodyLength, XByteBuffer buffer) throws ErrorException 
            {
                return GLsop_GetShaderSourceEnvelope.readBody(clientIndex, sequenceNumber, buffer);
            }
            
            public GLsop_GetShaderSourceEnvelope decode(long sequenceNumber,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) 
            {
                return GLsop_GetShaderSourceEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
            }
            
            // Produces a playback copy that takes its client index and sequence number from the
            // translator and keeps the tag and data object.
            public RawGLsop_GetShaderSource translate(RawGLsop_GetShaderSource request, ITranslator translator) 
            {
                return new RawGLsop_GetShaderSource(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
            }
        };

    /**
     * Creates the envelope from a tag and a prepared data object, without parsing any buffer.
     */
    public static GLsop_GetShaderSourceEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetShaderSource data)
        {
        RawGLsop_GetShaderSource request = 
            new RawGLsop_GetShaderSource(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetShaderSourceEnvelope(request);
        }
    
    /**
     * Reads tag and shader as CARD32 and maxlen as INT32 from the buffer's current position, 12
     * bytes in all, and groups shader with maxlen in the data object.
     */
    public static GLsop_GetShaderSourceEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException 
        {
        int tag = buffer.getCARD32asInt();
        int shader = buffer.getCARD32asInt();
        int maxlen = buffer.getINT32();
        RawGL_GetShaderSource data = new RawGL_GetShaderSource(shader, maxlen);
        RawGLsop_GetShaderSource request = 
            new RawGLsop_GetShaderSource(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetShaderSourceEnvelope(request);
        }

    /**
     * Writes the body back in the order and widths readBody reads, keeping the two paths
     * byte-compatible.
     */
    public static void writeBody(RawGLsop_GetShaderSource request, XByteBuffer buffer) 
        {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.shader);
        buffer.putINT32(request.data.maxlen);
        }

    /**
     * Compressed-stream reader. The client index comes from clientCache.index, and the reads must
     * follow the order encode writes.
     */
    public static GLsop_GetShaderSourceEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, 
        ForwarderClientState clientCache, XDecodeBuffer buffer) 
        {
        int tag = buffer.decodeCARD32asInt();
        int shader = buffer.decodeCARD32asInt();
        int maxlen = buffer.decodeINT32();
        RawGL_GetShaderSource data = new RawGL_GetShaderSource(shader, maxlen);
        RawGLsop_GetShaderSource request = 
            new RawGLsop_GetShaderSource(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetShaderSourceEnvelope(request);
        }

    /**
     * Emits tag, shader and the signed maxlen to the compressed stream in decode's order.
     */
    public static void encode(RawGLsop_GetShaderSource request, ForwarderClientState clientCache, 
        SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) 
        {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.shader);
        buffer.encodeINT32(request.data.maxlen);
        }

    public GLsop_GetShaderSourceEnvelope(RawGLsop_GetShaderSource request)
        {
        super(request);
        }
    
    public boolean isSynchronous() { return true; }
    /**
     * Returns 4 plus the 12 body bytes, for a total of 16.
     */
    public int getSize() { return 4 + 12; }
    
    public void writeBody(OutputBuffer<XByteBuffer> nio) 
        {
        // Requests room for exactly the 12 bytes that the static writeBody writes.
        XByteBuffer buffer = nio.need(12);
        writeBody(request, buffer);
        }        

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) 
        {
        encode(request, clientCache, requestCache, buffer);
        }
    }
