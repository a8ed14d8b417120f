/*
 * Wraps a GLX DestroyPixmap request, whose body is a single 32-bit GLX pixmap XID, and converts it
 * between raw X wire bytes (readBody/writeBody), the forwarder's compressed bit stream
 * (encode/decode), a replay copy with a remapped XID (factory.translate), and the
 * RawGLXDestroyPixmapRequest the envelope holds. The static factory supplies the opcode pair and
 * flags and builds envelopes by calling the static methods. The instance writeBody and encode hand
 * the wrapped request back to those static forms. encode and decode have to stay in step, since
 * the decoder reads the flag bit and value bits in the order they were written.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyPixmapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * XProtocol Envelope for GLXDestroyPixmap request.
 */
public final class GLXDestroyPixmapRequestEnvelope extends XRequestEnvelope<RawGLXDestroyPixmapRequest> {

    /**
     * Reports that this request carries a sequence number, is non-synchronous, and uses the GLX
     * major opcode with the DestroyPixmap minor opcode.
     */
    public final static IRequestFactory<RawGLXDestroyPixmapRequest> factory = new IRequestFactory<RawGLXDestroyPixmapRequest>() {

        @Override public boolean hasSequenceNumber() { return true; }

        @Override public boolean isSynchronous() { return false; }

        @Override public OpCode getMajorOpCode() { return OpCode.GLX; }

        @Override public Enum getMinorOpCode() { return GLXOpCode.GLX_DestroyPixmap; }

        @Override public GLXDestroyPixmapRequestEnvelope create(RawGLXDestroyPixmapRequest request) {
            return new GLXDestroyPixmapRequestEnvelope(request);
        }

        // The body is always one CARD32, so extra and length are not passed on; only the reader is
        // forwarded.
        @Override public GLXDestroyPixmapRequestEnvelope readBody(int clientIndex, long sequenceNumber,
                byte extra, int length, XByteBuffer reader) throws ErrorException {
            return GLXDestroyPixmapRequestEnvelope.readBody(clientIndex, sequenceNumber, reader);
        }

        @Override public GLXDestroyPixmapRequestEnvelope decode(long sequenceNumber, 
            SequenceNumberQueueEntry requestCache, 
            ForwarderClientState cache, XDecodeBuffer decoder) {
            return GLXDestroyPixmapRequestEnvelope.decode(sequenceNumber,
                requestCache,cache, decoder);
        }

        // Produces a new request for replay: gpix is mapped through tr.translateXID, and the
        // client index and sequence number are taken from the translator, not from the incoming
        // request.
        @Override public RawGLXDestroyPixmapRequest translate(
            RawGLXDestroyPixmapRequest request, ITranslator tr)
        {
           int tr_xid1 = tr.translateXID(request.gpix.xid);
           RawGLX_PIXMAP tr_field1 = new RawGLX_PIXMAP(tr_xid1);
           RawGLXDestroyPixmapRequest req = new RawGLXDestroyPixmapRequest(tr.getClientIndex(),
              tr.getSequenceNumber(), tr_field1);
           return req;
        }
    };

    /**
     * Builds an envelope from field values, without reading any buffer.
     */
    public static GLXDestroyPixmapRequestEnvelope create( int clientIndex, long sequenceNumber, RawGLX_PIXMAP gpix)
    {
        RawGLXDestroyPixmapRequest request = new RawGLXDestroyPixmapRequest(clientIndex, 
            sequenceNumber, gpix);
        return new GLXDestroyPixmapRequestEnvelope(request);
    }

    /**
     * Header fields come in as arguments, so the reader is expected to be at the body; exactly 4
     * bytes, the GLX pixmap XID, are consumed.
     */
    public static GLXDestroyPixmapRequestEnvelope
    readBody( int clientIndex, long sequenceNumber, XByteBuffer reader)
        throws ErrorException
    {
        int f1 = (int)reader.getCARD32asInt();
        RawGLX_PIXMAP gpix = new RawGLX_PIXMAP(f1);
        RawGLXDestroyPixmapRequest request =
             new RawGLXDestroyPixmapRequest(clientIndex, sequenceNumber, gpix);
        return new GLXDestroyPixmapRequestEnvelope(request);
    }

    /**
     * Mirror of readBody: the XID is the entire 4-byte body.
     */
    public static void writeBody(RawGLXDestroyPixmapRequest request, XByteBuffer writer)
    {
        writer.putCARD32asInt( request.gpix.xid);
    }

    /**
     * Rebuilds the request from the compressed stream; only the XID is carried, so the client
     * index is taken from savedState.index.
     */
    public static GLXDestroyPixmapRequestEnvelope decode(long sequenceNumber, 
            SequenceNumberQueueEntry requestCache, 
            ForwarderClientState savedState, XDecodeBuffer decoder)
    {
        // One flag bit tells whether the XID was sent with 32 or 29 bits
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
        RawGLX_PIXMAP requestField = new RawGLX_PIXMAP(field1);
        RawGLXDestroyPixmapRequest request = 
            new RawGLXDestroyPixmapRequest( savedState.index, sequenceNumber, requestField);
        return new GLXDestroyPixmapRequestEnvelope(request);
    }

    /**
     * Compresses the XID into 30 or 33 bits: one flag bit, then 29 or 32 value bits.
     */
    public static void encode(RawGLXDestroyPixmapRequest request, ForwarderClientState state, 
            SequenceNumberQueueEntry requestCache, XEncodeBuffer encoder)
    {
        // Each branch sets done, so the loop body runs exactly once.
        boolean done = false;
        do {
                // The mask 0xe0000000 tests the top three bits. Example: 0x00600002 has them clear
                // and is written as flag 0 plus 29 bits, 30 bits in all; 0x40000000 sets bit 30
                // and takes flag 1 plus 32 bits, 33 in all.
                if ( ( request.gpix.xid & 0xe0000000) != 0)
                {
                    encoder.writeLowOrderNBits( 1, 1);
                    encoder.encodeCARD32asInt( request.gpix.xid, 32);
                    done = true;
                } else
                {
                    encoder.writeLowOrderNBits( 0, 1);
                    encoder.encodeCARD32asInt( request.gpix.xid, 29);
                    done = true;
                }
        } while(!done);
    }

    /**
     * The instance methods below read the inherited request field, filled from the request passed
     * to the superclass here.
     */
    public GLXDestroyPixmapRequestEnvelope(RawGLXDestroyPixmapRequest request) {
        super(request);
    }

    /**
     * 8 bytes in total: the 4-byte X request header plus the 4-byte XID body reserved by
     * writeBody.
     */
    @Override public int getSize() { return 8; }

    /**
     * Requests 4 bytes, the body size, from the output buffer and writes the XID into the returned
     * writer.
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
