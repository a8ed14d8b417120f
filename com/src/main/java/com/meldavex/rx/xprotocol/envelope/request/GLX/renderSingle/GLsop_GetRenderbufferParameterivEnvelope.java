/*
 * Wraps a GLX single request that asks for an integer renderbuffer parameter, holding a tag, a
 * target and a pname. Raw X bytes enter through readBody and leave through writeBody. The
 * compressed forwarder stream uses decode and encode instead. Both pairs handle the same three
 * 32-bit fields in the order tag, target, pname, so each reader must stay in step with its writer.
 * The factory exposes these static routines to generic dispatch under the GLX major opcode, and
 * the instance methods forward to them with the wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetRenderbufferParameteriv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetRenderbufferParameteriv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetRenderbufferParameterivEnvelope extends XRequestEnvelope<RawGLsop_GetRenderbufferParameteriv>
    {
    /**
     * Hook for generic dispatch. It reports the GLX major opcode and this request's minor opcode,
     * marks the request as sequenced and synchronous, and adapts the generic readBody, decode and
     * translate signatures to the static methods of this class.
     */
    public static final IRequestFactory<RawGLsop_GetRenderbufferParameteriv> factory =
        new IRequestFactory<RawGLsop_GetRenderbufferParameteriv>()
        {
            public OpCode getMajorOpCode() { return OpCode.GLX; }
            public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetRenderbufferParameteriv; }
    
            public boolean hasSequenceNumber() { return true; }        
            public boolean isSynchronous() { return true; }
            
            public GLsop_GetRenderbufferParameterivEnvelope create(RawGLsop_GetRenderbufferParameteriv request) 
            {
                return new GLsop_GetRenderbufferParameterivEnvelope(request);
            }
            
            // The body layout is fixed, so only the client index, sequence number and buffer are
            // forwarded to the static reader.
            public GLsop_GetRenderbufferParameterivEnvelope readBody(int clientIndex,
                long sequenceNumber, byte detailByte, int bodyLength,
                XByteBuffer buffer) throws ErrorException 
            {
                return GLsop_GetRenderbufferParameterivEnvelope.readBody(clientIndex, sequenceNumber, buffer);
            }
            
            public GLsop_GetRenderbufferParameterivEnvelope decode(long sequenceNumber,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) 
            {
                return GLsop_GetRenderbufferParameterivEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
            }
            
            // Rebinds a recorded request to the playback session. The client index and sequence
            // number come from the translator, while the tag and the same data object are kept, so
            // target and pname replay unchanged.
            public RawGLsop_GetRenderbufferParameteriv translate(RawGLsop_GetRenderbufferParameteriv request, ITranslator translator) 
            {
                return new RawGLsop_GetRenderbufferParameteriv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
            }
        };

    /**
     * Builds an envelope from values already in hand, without touching any buffer.
     */
    public static GLsop_GetRenderbufferParameterivEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetRenderbufferParameteriv data)
        {
        RawGLsop_GetRenderbufferParameteriv request = 
            new RawGLsop_GetRenderbufferParameteriv(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetRenderbufferParameterivEnvelope(request);
        }
    
    /**
     * Reads from the buffer's current position three CARD32 values, 12 bytes in all, in the order
     * tag, target, pname. Target and pname are grouped into the data object, while tag stays on
     * the outer request.
     */
    public static GLsop_GetRenderbufferParameterivEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException 
        {
        int tag = buffer.getCARD32asInt();
        int target = buffer.getCARD32asInt();
        int pname = buffer.getCARD32asInt();
        RawGL_GetRenderbufferParameteriv data = new RawGL_GetRenderbufferParameteriv(target, pname);
        RawGLsop_GetRenderbufferParameteriv request = 
            new RawGLsop_GetRenderbufferParameteriv(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetRenderbufferParameterivEnvelope(request);
        }

    /**
     * Mirror of readBody: writes the same three fields in the same order, so a body written here
     * and read back gives an equal tag, target and pname.
     */
    public static void writeBody(RawGLsop_GetRenderbufferParameteriv request, XByteBuffer buffer) 
        {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.target);
        buffer.putCARD32asInt(request.data.pname);
        }

    /**
     * Compressed-stream counterpart of readBody. The client index comes from clientCache.index
     * rather than from a parameter. The decode calls must keep the order encode uses, or each
     * later field would be read from the wrong place.
     */
    public static GLsop_GetRenderbufferParameterivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, 
        ForwarderClientState clientCache, XDecodeBuffer buffer) 
        {
        int tag = buffer.decodeCARD32asInt();
        int target = buffer.decodeCARD32asInt();
        int pname = buffer.decodeCARD32asInt();
        RawGL_GetRenderbufferParameteriv data = new RawGL_GetRenderbufferParameteriv(target, pname);
        RawGLsop_GetRenderbufferParameteriv request = 
            new RawGLsop_GetRenderbufferParameteriv(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetRenderbufferParameterivEnvelope(request);
        }

    /**
     * Writes tag, target and pname to the compressed stream in exactly the order decode reads them
     * back.
     */
    public static void encode(RawGLsop_GetRenderbufferParameteriv request, ForwarderClientState clientCache, 
        SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) 
        {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.target);
        buffer.encodeCARD32asInt(request.data.pname);
        }
    

    public GLsop_GetRenderbufferParameterivEnvelope(RawGLsop_GetRenderbufferParameteriv request)
        {
        super(request);
        }
    
    public boolean isSynchronous() { return true; }
    /**
     * Returns 4 plus the 12 body bytes that writeBody emits (three 4-byte fields), so 16.
     */
    public int getSize() { return 4 + 12; }
    
    public void writeBody(OutputBuffer<XByteBuffer> nio) 
        {
        // Reserves the 12 bytes that the static writeBody fills, then hands the buffer to it.
        XByteBuffer buffer = nio.need(12);
        writeBody(request, buffer);
        }        


    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) 
        {
        encode(request, clientCache, requestCache, buffer);
        }
    }
