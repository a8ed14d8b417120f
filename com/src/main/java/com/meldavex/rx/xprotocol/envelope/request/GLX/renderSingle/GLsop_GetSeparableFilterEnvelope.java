/*
 * Wraps a GLX single request for separable-filter data, holding a tag, target, format, type and a
 * swapBytes flag. It moves these values between the request object and two encodings. The raw X
 * form is read by readBody and written by writeBody: four CARD32 fields followed by one CARD8. The
 * compressed forwarder form is read by decode and written by encode, where the flag goes through
 * the enum coder keyed by XBoolean. Each pair must keep the same field order. The factory plugs
 * the static routines into generic dispatch under the GLX opcode, and the instance methods
 * delegate to them.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetSeparableFilter;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetSeparableFilterEnvelope extends XRequestEnvelope<RawGLsop_GetSeparableFilter> 
    {
    /**
     * Adapter used by generic dispatch. It reports the GLX major opcode and this minor opcode,
     * declares the request sequenced and synchronous, and routes the generic readBody, decode and
     * translate calls to this class's static methods.
     */
    public static final IRequestFactory<RawGLsop_GetSeparableFilter> factory = 
        new IRequestFactory<RawGLsop_GetSeparableFilter>()
        {
            public OpCode getMajorOpCode() { return OpCode.GLX; }
            public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetSeparableFilter; }
    
            public boolean hasSequenceNumber() { return true; }        
            public boolean isSynchronous() { return true; }
            
            public GLsop_GetSeparableFilterEnvelope create(RawGLsop_GetSeparableFilter request) 
            {
                return new GLsop_GetSeparableFilterEnvelope(request);
            }

            // The detail byte and body length are not needed because the body has a fixed 17-byte
            // layout, so only the index, sequence number and buffer go on.
            public GLsop_GetSeparableFilterEnvelope readBody(int clientIndex,
                long sequenceNumber, byte detailByte, int bodyLength, XByteBuffer buffer) throws ErrorException 
            {
                return GLsop_GetSeparableFilterEnvelope.readBody(clientIndex, sequenceNumber, buffer);
            }
            
            public GLsop_GetSeparableFilterEnvelope decode(long sequenceNumber,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) 
            {
                return GLsop_GetSeparableFilterEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
            }
            
            // Builds a copy for playback. Only the client index and sequence number are replaced,
            // taken from the translator. All five payload fields are copied one by one, since this
            // request has no separate data object.
            public RawGLsop_GetSeparableFilter translate(RawGLsop_GetSeparableFilter request, ITranslator translator) 
            {
                return new RawGLsop_GetSeparableFilter(translator.getClientIndex(), translator.getSequenceNumber(), 
                    request.tag, request.target, request.format, request.type, request.swapBytes);
            }
        };

    /**
     * Assembles the request from explicit field values, without reading a buffer.
     */
    public static GLsop_GetSeparableFilterEnvelope create(int clientIndex, long sequenceNumber, int tag, int target, int format, int type, byte swapBytes)
        {
        RawGLsop_GetSeparableFilter request = 
            new RawGLsop_GetSeparableFilter(clientIndex, sequenceNumber, tag, target, format, type, swapBytes);
        return new GLsop_GetSeparableFilterEnvelope(request);
        }
    
    /**
     * Reads tag, target, format and type as CARD32 (16 bytes), then swapBytes as a single CARD8,
     * for 17 bytes in total starting at the buffer's current position.
     */
    public static GLsop_GetSeparableFilterEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException 
        {
        int tag = buffer.getCARD32asInt();
        int target = buffer.getCARD32asInt();
        int format = buffer.getCARD32asInt();
        int type = buffer.getCARD32asInt();
        byte swapBytes = buffer.getCARD8asByte();
        RawGLsop_GetSeparableFilter request = 
            new RawGLsop_GetSeparableFilter(clientIndex, sequenceNumber, tag, target, format, type, swapBytes);
        return new GLsop_GetSeparableFilterEnvelope(request);
        }

    /**
     * Emits the fields in the same order and widths that readBody consumes, so the two stay
     * byte-for-byte compatible.
     */
    public static void writeBody(RawGLsop_GetSeparableFilter request, XByteBuffer buffer) 
        {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.target);
        buffer.putCARD32asInt(request.format);
        buffer.putCARD32asInt(request.type);
        buffer.putCARD8asByte(request.swapBytes);
        }

    /**
     * Reads from the compressed stream in the order encode writes. The client index is taken from
     * clientCache.index.
     */
    public static GLsop_GetSeparableFilterEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, 
        ForwarderClientState clientCache, XDecodeBuffer buffer) 
        {
        int tag = buffer.decodeCARD32asInt();
        int target = buffer.decodeCARD32asInt();
        int format = buffer.decodeCARD32asInt();
        int type = buffer.decodeCARD32asInt();
        // On the compressed path the flag is decoded as an enum of XBoolean rather than a plain
        // byte. Encode must name the same class at the same position for the value to round-trip.
        byte swapBytes = buffer.decodeENUMasByte(XBoolean.class);
        RawGLsop_GetSeparableFilter request = 
            new RawGLsop_GetSeparableFilter(clientCache.index, sequenceNumber, tag, target, format, type, swapBytes);
        return new GLsop_GetSeparableFilterEnvelope(request);
        }

    /**
     * Writes the four 32-bit fields and then the flag, in the order decode reads them.
     */
    public static void encode(RawGLsop_GetSeparableFilter request, ForwarderClientState clientCache, 
        SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) 
        {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.target);
        buffer.encodeCARD32asInt(request.format);
        buffer.encodeCARD32asInt(request.type);
        buffer.encodeENUMasByte(request.swapBytes, XBoolean.class);
        }

    public GLsop_GetSeparableFilterEnvelope(RawGLsop_GetSeparableFilter request)
        {
        super(request);
        }
    
    public boolean isSynchronous() { return true; }
    /**
     * Returns 4 plus the 17 body bytes (four CARD32 fields and one CARD8), which gives 21.
     */
    public int getSize() { return 4 + 17; }

    public void writeBody(OutputBuffer<XByteBuffer> nio) 
        {
        // Asks for room for exactly the 17 bytes that the static writeBody puts, then delegates
        // the writing to it.
        XByteBuffer buffer = nio.need(17);
        writeBody(request, buffer);
        }        

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) 
        {
        encode(request, clientCache, requestCache, buffer);
        }
    }
