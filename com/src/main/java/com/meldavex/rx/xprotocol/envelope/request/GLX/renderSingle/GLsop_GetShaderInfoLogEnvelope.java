/*
 * Wraps a GLX single request that fetches a shader's info log, holding a tag, a shader id and a
 * maximum length. The raw X body is read by readBody and written by writeBody. The compressed
 * forwarder stream is read by decode and written by encode. Both forms use the order tag, shader,
 * maxlen. The tag and shader go through CARD32 accessors, while maxlen goes through the signed
 * INT32 ones, and each writer must use the same accessor kinds as its reader. The factory
 * registers these routines under the GLX opcode, and the instance methods pass the wrapped request
 * to them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetShaderInfoLog;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetShaderInfoLog;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetShaderInfoLogEnvelope extends XRequestEnvelope<RawGLsop_GetShaderInfoLog>
    {
    /**
     * Dispatch adapter. It names the GLX major opcode and this minor opcode, marks the request as
     * sequenced and synchronous, and forwards the generic readBody, decode and translate entry
     * points to this class.
     */
    public static final IRequestFactory<RawGLsop_GetShaderInfoLog> factory = 
        new IRequestFactory<RawGLsop_GetShaderInfoLog>()
        {
            public OpCode getMajorOpCode() { return OpCode.GLX; }
            public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetShaderInfoLog; }
    
            public boolean hasSequenceNumber() { return true; }        
            public boolean isSynchronous() { return true; }
            
            public GLsop_GetShaderInfoLogEnvelope create(RawGLsop_GetShaderInfoLog request) 
            {
                return new GLsop_GetShaderInfoLogEnvelope(request);
            }
            
            // The fixed 12-byte body needs only the client index, sequence number and buffer, so
            // the other arguments are not passed on.
            public GLsop_GetShaderInfoLogEnvelope readBody(int clientIndex,
                long sequenceNumber, byte detailByte, int bodyLength, XByteBuffer buffer) throws ErrorException 
            {
                return GLsop_GetShaderInfoLogEnvelope.readBody(clientIndex, sequenceNumber, buffer);
            }
            
            public GLsop_GetShaderInfoLogEnvelope decode(long sequenceNumber,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) 
            {
                return GLsop_GetShaderInfoLogEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
            }
            
            // Rebinds a recorded request to playback. The client index and sequence number come
            // from the translator, and the tag and data object are kept as they are.
            public RawGLsop_GetShaderInfoLog translate(RawGLsop_GetShaderInfoLog request, ITranslator translator) 
            {
                return new RawGLsop_GetShaderInfoLog(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
            }
        };

    /**
     * Builds the envelope directly from a tag and a ready-made data object.
     */
    public static GLsop_GetShaderInfoLogEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetShaderInfoLog data)
        {
        RawGLsop_GetShaderInfoLog request = 
            new RawGLsop_GetShaderInfoLog(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetShaderInfoLogEnvelope(request);
        }
    
    /**
     * Reads the body from the buffer's current position: tag and shader as CARD32, then maxlen as
     * INT32, 12 bytes in all. Shader and maxlen form the data object.
     */
    public static GLsop_GetShaderInfoLogEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException 
        {
        int tag = buffer.getCARD32asInt();
        int shader = buffer.getCARD32asInt();
        // maxlen is read as a signed 32-bit value, unlike the two fields before it.
        int maxlen = buffer.getINT32();
        RawGL_GetShaderInfoLog data = new RawGL_GetShaderInfoLog(shader, maxlen);
        RawGLsop_GetShaderInfoLog request = 
            new RawGLsop_GetShaderInfoLog(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetShaderInfoLogEnvelope(request);
        }

    /**
     * Writes the fields with the same accessor kinds and order that readBody uses.
     */
    public static void writeBody(RawGLsop_GetShaderInfoLog request, XByteBuffer buffer) 
        {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.shader);
        buffer.putINT32(request.data.maxlen);
        }

    /**
     * Reads the compressed-stream form. It uses clientCache.index for the client and mirrors the
     * accessor kinds and order of encode below.
     */
    public static GLsop_GetShaderInfoLogEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, 
        ForwarderClientState clientCache, XDecodeBuffer buffer) 
        {
        int tag = buffer.decodeCARD32asInt();
        int shader = buffer.decodeCARD32asInt();
        int maxlen = buffer.decodeINT32();
        RawGL_GetShaderInfoLog data = new RawGL_GetShaderInfoLog(shader, maxlen);
        RawGLsop_GetShaderInfoLog request = 
            new RawGLsop_GetShaderInfoLog(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetShaderInfoLogEnvelope(request);
        }

    /**
     * Writes to the compressed stream in the order decode expects: tag, shader, then the signed
     * maxlen.
     */
    public static void encode(RawGLsop_GetShaderInfoLog request, ForwarderClientState clientCache, 
        SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) 
        {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.shader);
        buffer.encodeINT32(request.data.maxlen);
        }

    public GLsop_GetShaderInfoLogEnvelope(RawGLsop_GetShaderInfoLog request)
        {
        super(request);
        }
    
    public boolean isSynchronous() { return true; }
    /**
     * Returns 4 plus the 12 body bytes that writeBody produces, so 16.
     */
    public int getSize() { return 4 + 12; }
    
    public void writeBody(OutputBuffer<XByteBuffer> nio) 
        {
        // Reserves exactly the 12 bytes that the static writeBody fills.
        XByteBuffer buffer = nio.need(12);
        writeBody(request, buffer);
        }        


    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) 
        {
        encode(request, clientCache, requestCache, buffer);
        }
    }
