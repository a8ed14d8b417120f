/*
 * Wraps a GLX DestroyWindow request, whose body is a single 32-bit GLX window XID, and converts it
 * between raw X wire bytes (readBody/writeBody), the forwarder's compressed bit stream
 * (encode/decode), a replay copy with a remapped XID (factory.translate), and the
 * RawGLXDestroyWindowRequest the envelope holds. The static factory supplies the opcode pair and
 * flags and creates envelopes through the static methods. The instance writeBody and encode pass
 * the wrapped request to those same static forms. encode and decode must match bit for bit,
 * because the decoder reads the flag and value in the order the encoder wrote them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_WINDOW;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * XProtocol Envelope for GLXDestroyWindow request.
 */
public final class GLXDestroyWindowRequestEnvelope extends XRequestEnvelope<RawGLXDestroyWindowRequest> {

    /**
     * Reports that this request carries a sequence number, is non-synchronous, and uses the GLX
     * major opcode with the DestroyWindow minor opcode.
     */
    public final static IRequestFactory<RawGLXDestroyWindowRequest> factory = new IRequestFactory<RawGLXDestroyWindowRequest>() {

        @Override public boolean hasSequenceNumber() { return true; }

        @Override public boolean isSynchronous() { return false; }

        @Override public OpCode getMajorOpCode() { return OpCode.GLX; }

        @Override public Enum getMinorOpCode() { return GLXOpCode.GLX_DestroyWindow; }

        @Override public GLXDestroyWindowRequestEnvelope create(RawGLXDestroyWindowRequest request) {
            return new GLXDestroyWindowRequestEnvelope(request);
        }

        // The body is always one CARD32, so extra and length are not passed on; only the reader is
        // forwarded.
        @Override public GLXDestroyWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber,
                byte extra, int length, XByteBuffer reader) throws ErrorException {
            return GLXDestroyWindowRequestEnvelope.readBody(clientIndex, sequenceNumber, reader);
        }

        @Override public GLXDestroyWindowRequestEnvelope decode(long sequenceNumber, 
            SequenceNumberQueueEntry requestCache, 
            ForwarderClientState cache, XDecodeBuffer decoder) {
            return GLXDestroyWindowRequestEnvelope.decode(sequenceNumber,
                requestCache,cache, decoder);
        }

        // Creates a new request for replay: win is mapped through tr.translateXID, while the
        // client index and sequence number come from the translator rather than from the incoming
        // request.
        @Override public RawGLXDestroyWindowRequest translate(
            RawGLXDestroyWindowRequest request, ITranslator tr)
        {
           int tr_xid1 = tr.translateXID(request.win.xid);
           RawGLX_WINDOW tr_field1 = new RawGLX_WINDOW(tr_xid1);
           RawGLXDestroyWindowRequest req = new RawGLXDestroyWindowRequest(tr.getClientIndex(),
              tr.getSequenceNumber(), tr_field1);
           return req;
        }
    };

    /**
     * Builds an envelope from field values, without reading any buffer.
     */
    public static GLXDestroyWindowRequestEnvelope create( int clientIndex, long sequenceNumber, RawGLX_WINDOW win)
    {
        RawGLXDestroyWindowRequest request = new RawGLXDestroyWindowRequest(clientIndex, 
            sequenceNumber, win);
        return new GLXDestroyWindowRequestEnvelope(request);
    }

    /**
     * Header fields arrive as arguments, so the reader is expected to be at the body; exactly 4
     * bytes, the GLX window XID, are consumed.
     */
    public static GLXDestroyWindowRequestEnvelope
    readBody( int clientIndex, long sequenceNumber, XByteBuffer reader)
        throws ErrorException
    {
        int f1 = (int)reader.getCARD32asInt();
        RawGLX_WINDOW win = new RawGLX_WINDOW(f1);
        RawGLXDestroyWindowRequest request =
             new RawGLXDestroyWindowRequest(clientIndex, sequenceNumber, win);
        return new GLXDestroyWindowRequestEnvelope(request);
    }

    /**
     * Mirror of readBody: the XID makes up the whole 4-byte body.
     */
    public static void writeBody(RawGLXDestroyWindowRequest request, XByteBuffer writer)
    {
        writer.putCARD32asInt( request.win.xid);
    }

    /**
     * Rebuilds the request from the compressed stream; the stream holds only the XID, so the
     * client index comes from savedState.index.
     */
    public static GLXDestroyWindowRequestEnvelope decode(long sequenceNumber, 
            SequenceNumberQueueEntry requestCache, 
            ForwarderClientState savedState, XDecodeBuffer decoder)
    {
        // One flag bit tells whether the XID was sent with 32 or 29 bits
        int h1 = decoder.readLowOrderNBits( 1);
        int field;
        {
            // Flag 1: encode saw one of the top three bits set and sent all 32 bits.
            if (h1 == 1) {   
                field = decoder.decodeCARD32asInt(32);
            }
            else {
                // Flag 0: the top three bits were clear, so 29 bits hold the full value (at most
                // 0x1FFFFFFF).
                field = decoder.decodeCARD32asInt(29);
            }
        }
        int field1 = field;
        RawGLX_WINDOW requestField = new RawGLX_WINDOW(field1);
        RawGLXDestroyWindowRequest request = 
            new RawGLXDestroyWindowRequest( savedState.index, sequenceNumber, requestField);
        return new GLXDestroyWindowRequestEnvelope(request);
    }

    /**
     * Compresses the XID into 30 or 33 bits: a flag bit followed by 29 or 32 value bits.
     */
    public static void encode(RawGLXDestroyWindowRequest request, ForwarderClientState state, 
            SequenceNumberQueueEntry requestCache, XEncodeBuffer encoder)
    {
        // Both branches set done, so the loop body runs exactly once.
        boolean done = false;
        do {
                // The mask 0xe0000000 tests the top three bits. Example: 0x1FFFFFFF has them clear
                // and goes out as flag 0 plus 29 bits, 30 bits in all; 0x80000001 sets bit 31 and
                // needs flag 1 plus 32 bits, 33 in all.
                if ( ( request.win.xid & 0xe0000000) != 0)
                {
                    encoder.writeLowOrderNBits( 1, 1);
                    encoder.encodeCARD32asInt( request.win.xid, 32);
                    done = true;
                } else
                {
                    encoder.writeLowOrderNBits( 0, 1);
                    encoder.encodeCARD32asInt( request.win.xid, 29);
                    done = true;
                }
        } while(!done);
    }

    /**
     * The instance methods below read the inherited request field, filled from the request handed
     * to the superclass here.
     */
    public GLXDestroyWindowRequestEnvelope(RawGLXDestroyWindowRequest request) {
        super(request);
    }

    /**
     * 8 bytes in total: the 4-byte X request header plus the 4-byte XID body reserved by
     * writeBody.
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
