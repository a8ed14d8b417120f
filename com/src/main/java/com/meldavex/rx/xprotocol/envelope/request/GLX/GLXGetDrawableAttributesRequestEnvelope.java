/*
 * Wraps a GLX GetDrawableAttributes request, whose body is a single 32-bit GLX drawable id, and
 * converts it between raw X wire bytes (readBody/writeBody), the forwarder's compressed bit stream
 * (encode/decode), a replay copy with a remapped id (factory.translate), and the
 * RawGLXGetDrawableAttributesRequest the envelope holds. Unlike the destroy requests, both the
 * factory and the envelope report this request as synchronous. The static factory supplies the
 * opcode pair and flags and builds envelopes through the static methods, and the instance
 * writeBody and encode route the wrapped request back to them. encode and decode must stay in
 * step, since the decoder reads the flag and value bits in the order they were written.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetDrawableAttributesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * XProtocol Envelope for GLXGetDrawableAttributes request.
 */
public final class GLXGetDrawableAttributesRequestEnvelope extends XRequestEnvelope<RawGLXGetDrawableAttributesRequest> {

    /**
     * Reports that this request carries a sequence number, is synchronous, and uses the GLX major
     * opcode with the GetDrawableAttributes minor opcode.
     */
    public final static IRequestFactory<RawGLXGetDrawableAttributesRequest> factory = new IRequestFactory<RawGLXGetDrawableAttributesRequest>() {

        @Override public boolean hasSequenceNumber() { return true; }

        @Override public boolean isSynchronous() { return true; }

        @Override public OpCode getMajorOpCode() { return OpCode.GLX; }

        @Override public Enum getMinorOpCode() { return GLXOpCode.GLX_GetDrawableAttributes; }

        @Override public GLXGetDrawableAttributesRequestEnvelope create(RawGLXGetDrawableAttributesRequest request) {
            return new GLXGetDrawableAttributesRequestEnvelope(request);
        }

        // The body is always one CARD32, so extra and length are not passed on; only the reader is
        // forwarded.
        @Override public GLXGetDrawableAttributesRequestEnvelope readBody(int clientIndex, long sequenceNumber,
                byte extra, int length, XByteBuffer reader) throws ErrorException {
            return GLXGetDrawableAttributesRequestEnvelope.readBody(clientIndex, sequenceNumber, reader);
        }

        @Override public GLXGetDrawableAttributesRequestEnvelope decode(long sequenceNumber, 
            SequenceNumberQueueEntry requestCache, 
            ForwarderClientState cache, XDecodeBuffer decoder) {
            return GLXGetDrawableAttributesRequestEnvelope.decode(sequenceNumber,
                requestCache,cache, decoder);
        }

        // Builds a new request for replay: the drawable id goes through tr.translateXID, and the
        // client index and sequence number come from the translator rather than from the incoming
        // request.
        @Override public RawGLXGetDrawableAttributesRequest translate(
            RawGLXGetDrawableAttributesRequest request, ITranslator tr)
        {
           int tr_id1 = tr.translateXID(request.glXdraw.id);
           RawGLX_DRAWABLE tr_field1 = new RawGLX_DRAWABLE(tr_id1);
           RawGLXGetDrawableAttributesRequest req = new RawGLXGetDrawableAttributesRequest(tr.getClientIndex(),
              tr.getSequenceNumber(), tr_field1);
           return req;
        }
    };

    /**
     * Builds an envelope from field values, without reading any buffer.
     */
    public static GLXGetDrawableAttributesRequestEnvelope create( int clientIndex, long sequenceNumber, RawGLX_DRAWABLE glXdraw)
    {
        RawGLXGetDrawableAttributesRequest request = new RawGLXGetDrawableAttributesRequest(clientIndex, 
            sequenceNumber, glXdraw);
        return new GLXGetDrawableAttributesRequestEnvelope(request);
    }

    /**
     * Header fields come in as arguments, so the reader is expected to be at the body; exactly 4
     * bytes, the drawable id, are consumed.
     */
    public static GLXGetDrawableAttributesRequestEnvelope
    readBody( int clientIndex, long sequenceNumber, XByteBuffer reader)
        throws ErrorException
    {
        int f1 = (int)reader.getCARD32asInt();
        RawGLX_DRAWABLE glXdraw = new RawGLX_DRAWABLE(f1);
        RawGLXGetDrawableAttributesRequest request =
             new RawGLXGetDrawableAttributesRequest(clientIndex, sequenceNumber, glXdraw);
        return new GLXGetDrawableAttributesRequestEnvelope(request);
    }

    /**
     * Mirror of readBody: the drawable id is the entire 4-byte body, written from the id field.
     */
    public static void writeBody(RawGLXGetDrawableAttributesRequest request, XByteBuffer writer)
    {
        writer.putCARD32asInt( request.glXdraw.id);
    }

    /**
     * Rebuilds the request from the compressed stream; only the id is carried, so the client index
     * is taken from savedState.index.
     */
    public static GLXGetDrawableAttributesRequestEnvelope decode(long sequenceNumber, 
            SequenceNumberQueueEntry requestCache, 
            ForwarderClientState savedState, XDecodeBuffer decoder)
    {
        // One flag bit tells whether the id was sent with 32 or 29 bits
        int h1 = decoder.readLowOrderNBits( 1);
        int field;
        {
            // Flag 1: encode found one of the top three bits set and sent all 32 bits.
            if (h1 == 1) {   
                field = decoder.decodeCARD32asInt(32);
            }
            else {
                // Flag 0: the top three bits were clear, so 29 bits carry the whole value (at most
                // 0x1FFFFFFF).
                field = decoder.decodeCARD32asInt(29);
            }
        }
        int field1 = field;
        RawGLX_DRAWABLE requestField = new RawGLX_DRAWABLE(field1);
        RawGLXGetDrawableAttributesRequest request = 
            new RawGLXGetDrawableAttributesRequest( savedState.index, sequenceNumber, requestField);
        return new GLXGetDrawableAttributesRequestEnvelope(request);
    }

    /**
     * Compresses the drawable id into 30 or 33 bits: one flag bit, then 29 or 32 value bits.
     */
    public static void encode(RawGLXGetDrawableAttributesRequest request, ForwarderClientState state, 
            SequenceNumberQueueEntry requestCache, XEncodeBuffer encoder)
    {
        // Each branch sets done, so the loop body runs exactly once.
        boolean done = false;
        do {
                // The mask 0xe0000000 tests the top three bits. Example: 0x00A00010 has them clear
                // and is written as flag 0 plus 29 bits, 30 bits in all; 0xC0000000 sets bits 31
                // and 30 and takes flag 1 plus 32 bits, 33 in all.
                if ( ( request.glXdraw.id & 0xe0000000) != 0)
                {
                    encoder.writeLowOrderNBits( 1, 1);
                    encoder.encodeCARD32asInt( request.glXdraw.id, 32);
                    done = true;
                } else
                {
                    encoder.writeLowOrderNBits( 0, 1);
                    encoder.encodeCARD32asInt( request.glXdraw.id, 29);
                    done = true;
                }
        } while(!done);
    }

    /**
     * The instance methods below read the inherited request field, filled from the request passed
     * to the superclass here.
     */
    public GLXGetDrawableAttributesRequestEnvelope(RawGLXGetDrawableAttributesRequest request) {
        super(request);
    }

    /**
     * Envelope-level flag, matching the factory's isSynchronous for this request.
     */
    @Override public boolean isSynchronous() { return true; }

    /**
     * 8 bytes in total: the 4-byte X request header plus the 4-byte id body reserved by writeBody.
     */
    @Override public int getSize() { return 8; }

    /**
     * Requests 4 bytes, the body size, from the output buffer and writes the drawable id into the
     * returned writer.
     */
    @Override public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        XByteBuffer writer = buffer.need(4);
        writeBody(request, writer);
    }

    /**
     * Delegates to the static encode with the wrapped request, passing state and requestCache
     * through.
     */
    @Override public void encode(ForwarderClientState state, 
            SequenceNumberQueueEntry requestCache, XEncodeBuffer encoder) 
    {
        encode(request, state, requestCache, encoder);
    }
}
