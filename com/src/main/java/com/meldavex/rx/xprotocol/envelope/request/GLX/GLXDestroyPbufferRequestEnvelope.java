/*
 * Wraps a GLX DestroyPbuffer request, whose body is a single 32-bit pbuffer XID, and moves it
 * between four forms: raw X wire bytes (readBody/writeBody), the forwarder's compressed bit stream
 * (encode/decode), a replay copy with remapped IDs (factory.translate), and the
 * RawGLXDestroyPbufferRequest object the envelope holds. The static factory reports the opcode
 * pair and flags and builds envelopes by delegating to the static methods. The instance writeBody
 * and encode pass the wrapped request back to those same static forms. encode and decode must stay
 * mirror images, because the decoder reads bits in exactly the order the encoder wrote them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PBUFFER;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyPbufferRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * XProtocol Envelope for GLXDestroyPbuffer request.
 */
public final class GLXDestroyPbufferRequestEnvelope extends XRequestEnvelope<RawGLXDestroyPbufferRequest> {

    /**
     * Describes this request to callers: it carries a sequence number, is marked non-synchronous,
     * and is identified by the GLX major opcode with the DestroyPbuffer minor opcode.
     */
    public final static IRequestFactory<RawGLXDestroyPbufferRequest> factory = new IRequestFactory<RawGLXDestroyPbufferRequest>() {

        @Override public boolean hasSequenceNumber() { return true; }

        @Override public boolean isSynchronous() { return false; }

        @Override public OpCode getMajorOpCode() { return OpCode.GLX; }

        @Override public Enum getMinorOpCode() { return GLXOpCode.GLX_DestroyPbuffer; }

        @Override public GLXDestroyPbufferRequestEnvelope create(RawGLXDestroyPbufferRequest request) {
            return new GLXDestroyPbufferRequestEnvelope(request);
        }

        // The body is always one CARD32, so extra and length are not passed on; only the reader is
        // forwarded.
        @Override public GLXDestroyPbufferRequestEnvelope readBody(int clientIndex, long sequenceNumber,
                byte extra, int length, XByteBuffer reader) throws ErrorException {
            return GLXDestroyPbufferRequestEnvelope.readBody(clientIndex, sequenceNumber, reader);
        }

        @Override public GLXDestroyPbufferRequestEnvelope decode(long sequenceNumber, 
            SequenceNumberQueueEntry requestCache, 
            ForwarderClientState cache, XDecodeBuffer decoder) {
            return GLXDestroyPbufferRequestEnvelope.decode(sequenceNumber,
                requestCache,cache, decoder);
        }

        // Builds a new request for replay: the pbuffer XID is mapped through tr.translateXID, and
        // the client index and sequence number come from the translator rather than from the
        // incoming request.
        @Override public RawGLXDestroyPbufferRequest translate(
            RawGLXDestroyPbufferRequest request, ITranslator tr)
        {
           int tr_xid1 = tr.translateXID(request.pbid.xid);
           RawGLX_PBUFFER tr_field1 = new RawGLX_PBUFFER(tr_xid1);
           RawGLXDestroyPbufferRequest req = new RawGLXDestroyPbufferRequest(tr.getClientIndex(),
              tr.getSequenceNumber(), tr_field1);
           return req;
        }
    };

    /**
     * Builds an envelope directly from field values, without reading any buffer.
     */
    public static GLXDestroyPbufferRequestEnvelope create( int clientIndex, long sequenceNumber, RawGLX_PBUFFER pbid)
    {
        RawGLXDestroyPbufferRequest request = new RawGLXDestroyPbufferRequest(clientIndex, 
            sequenceNumber, pbid);
        return new GLXDestroyPbufferRequestEnvelope(request);
    }

    /**
     * Header fields arrive as arguments, so the reader is expected to sit at the body; exactly 4
     * bytes, the pbuffer XID, are consumed.
     */
    public static GLXDestroyPbufferRequestEnvelope
    readBody( int clientIndex, long sequenceNumber, XByteBuffer reader)
        throws ErrorException
    {
        int f1 = (int)reader.getCARD32asInt();
        RawGLX_PBUFFER pbid = new RawGLX_PBUFFER(f1);
        RawGLXDestroyPbufferRequest request =
             new RawGLXDestroyPbufferRequest(clientIndex, sequenceNumber, pbid);
        return new GLXDestroyPbufferRequestEnvelope(request);
    }

    /**
     * Mirror of readBody: the XID is the whole 4-byte body.
     */
    public static void writeBody(RawGLXDestroyPbufferRequest request, XByteBuffer writer)
    {
        writer.putCARD32asInt( request.pbid.xid);
    }

    /**
     * Rebuilds the request from the compressed stream; the stream carries only the XID, so the
     * client index is taken from savedState.index.
     */
    public static GLXDestroyPbufferRequestEnvelope decode(long sequenceNumber, 
            SequenceNumberQueueEntry requestCache, 
            ForwarderClientState savedState, XDecodeBuffer decoder)
    {
        // One flag bit tells whether the XID was sent with 32 or 29 bits
        int h1 = decoder.readLowOrderNBits( 1);
        int field;
        {
            // Flag 1 means encode found one of the top three bits set and sent all 32 bits.
            if (h1 == 1) {   
                field = decoder.decodeCARD32asInt(32);
            }
            else {
                // Flag 0 means the top three bits were clear, so 29 bits hold the whole value (at
                // most 0x1FFFFFFF).
                field = decoder.decodeCARD32asInt(29);
            }
        }
        int field1 = field;
        RawGLX_PBUFFER requestField = new RawGLX_PBUFFER(field1);
        RawGLXDestroyPbufferRequest request = 
            new RawGLXDestroyPbufferRequest( savedState.index, sequenceNumber, requestField);
        return new GLXDestroyPbufferRequestEnvelope(request);
    }

    /**
     * Compresses the XID into 30 or 33 bits: one flag bit, then either 29 or 32 value bits.
     */
    public static void encode(RawGLXDestroyPbufferRequest request, ForwarderClientState state, 
            SequenceNumberQueueEntry requestCache, XEncodeBuffer encoder)
    {
        // Both branches set done, so the loop body runs exactly once.
        boolean done = false;
        do {
                // The mask 0xe0000000 tests the top three bits. Example: 0x00400001 has them clear
                // and goes out as flag 0 plus 29 bits, 30 bits in all; 0x20000000 has bit 29 set
                // and needs flag 1 plus 32 bits, 33 in all.
                if ( ( request.pbid.xid & 0xe0000000) != 0)
                {
                    encoder.writeLowOrderNBits( 1, 1);
                    encoder.encodeCARD32asInt( request.pbid.xid, 32);
                    done = true;
                } else
                {
                    encoder.writeLowOrderNBits( 0, 1);
                    encoder.encodeCARD32asInt( request.pbid.xid, 29);
                    done = true;
                }
        } while(!done);
    }

    /**
     * The instance methods below read the inherited request field, which is filled from the
     * request handed to the superclass here.
     */
    public GLXDestroyPbufferRequestEnvelope(RawGLXDestroyPbufferRequest request) {
        super(request);
    }

    /**
     * 8 bytes in total: the 4-byte X request header plus the 4-byte XID body that writeBody
     * reserves.
     */
    @Override public int getSize() { return 8; }

    /**
     * Asks the output buffer for 4 bytes, the body size, and writes the XID into the writer it
     * returns.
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
