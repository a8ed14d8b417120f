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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramiv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramivARB;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the GLX GetProgramivARB request.  A request
 * is special in that it has a sequence number which refers to
 * its reply or error.  
 *
 */
public final class GLsop_GetProgramivARBEnvelope extends XRequestEnvelope<RawGLsop_GetProgramivARB>
{
    /** 
        Creates a static factory that will help create this request
     */
    public final static IRequestFactory<RawGLsop_GetProgramivARB> factory = new IRequestFactory<RawGLsop_GetProgramivARB>()
    {
        @Override
     public OpCode getMajorOpCode()
     {
        // Requests are dispatched on the GLX major opcode and then on the minor opcode below. Both
        // must name the GetProgramivARB request built by this class.
        return OpCode.GLX;
     }

        @Override
     public Enum getMinorOpCode()
     {
        return GLXOpCode.X_GLsop_GetProgramivARB;
     }

        // A reply or error to this request is matched back to it by sequence number, so this must
        // stay true.
        @Override
     public boolean hasSequenceNumber()
     {
        return true;
     }

        // This must agree with the instance isSynchronous further down, which also returns true.
        @Override
     public boolean isSynchronous()
     {
        return true;
     }

        @Override
        public GLsop_GetProgramivARBEnvelope create( RawGLsop_GetProgramivARB request )
        {
            return new GLsop_GetProgramivARBEnvelope( request );
        }

        // firstByte and length are not consulted here. The body is always read as exactly three
        // CARD32 fields.
        @Override
        public GLsop_GetProgramivARBEnvelope readBody( int clientIndex, long sequenceNumber, byte firstByte, int length, XByteBuffer buffer ) throws ErrorException
        {
            return GLsop_GetProgramivARBEnvelope.readBody( clientIndex, sequenceNumber, buffer );
        }

        @Override
        public GLsop_GetProgramivARBEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer )
        {
            return GLsop_GetProgramivARBEnvelope.decode( sequenceNumber, requestCache, clientCache, buffer );
        }

        // Replay keeps the recorded tag and data but takes the client index and sequence number
        // from the translator. The data object is passed along as is.
        @Override
        public RawGLsop_GetProgramivARB translate( RawGLsop_GetProgramivARB request, ITranslator translator )
        {
            return new RawGLsop_GetProgramivARB( (translator.getClientIndex()), translator.getSequenceNumber(), request.tag, request.data );
        }
    };

    /** 
     * Create a request from the raw, decoded request
     */
    public static GLsop_GetProgramivARBEnvelope create( int clientIndex, long sequenceNumber, int tag, RawGL_GetProgramiv data )
    {
        RawGLsop_GetProgramivARB request = new RawGLsop_GetProgramivARB( clientIndex, sequenceNumber, tag, data );
        return new GLsop_GetProgramivARBEnvelope( request );
    }

    /** 
     * Create a new request by reading the body of a raw messgage
     * @param buffer buffer containing the rest of the message, as it comes after the header
     */
    public static GLsop_GetProgramivARBEnvelope readBody( int clientIndex, long sequenceNumber, XByteBuffer buffer ) throws ErrorException
    {
        // The body order is tag, program, pname. writeBody must put them in this same order, or
        // every later field shifts.
        final int tag = buffer.getCARD32asInt();
        
        /*
         * Reading statements
         */
            int program = buffer.getCARD32asInt();
            int pname = buffer.getCARD32asInt();
            RawGL_GetProgramiv data = new RawGL_GetProgramiv( program, pname );
       
        RawGLsop_GetProgramivARB request = new RawGLsop_GetProgramivARB( clientIndex, sequenceNumber, tag, data );
        return new GLsop_GetProgramivARBEnvelope( request );
    }
    
    /** 
     * write the body to a buffer
     */
    public static void writeBody( RawGLsop_GetProgramivARB request, XByteBuffer buffer )
    {
        // This mirrors readBody: tag, program, pname, four bytes each.
        buffer.putCARD32asInt( request.tag ); 
                buffer.putCARD32asInt( request.data.program );
                buffer.putCARD32asInt( request.data.pname );
    }

    /**
     * Create a new request by decoding a input stream
     */
    public static GLsop_GetProgramivARBEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer )
    {
        // This reads the same three fields, in the same order, that encode writes. A mismatch
        // would misread every value after it in the stream.
        final int tag = buffer.decodeCARD32asInt();

        int program = buffer.decodeCARD32asInt();
        int pname = buffer.decodeCARD32asInt();
        
        RawGL_GetProgramiv data = new RawGL_GetProgramiv( program, pname );
        // The client index comes from the forwarder's client state, not from the stream.
        // requestCache is not read here.
        RawGLsop_GetProgramivARB request = new RawGLsop_GetProgramivARB( clientCache.index, sequenceNumber, tag, data );
        return new GLsop_GetProgramivARBEnvelope( request );
    }

    /**
     * Encode a request
     */
    public static void encode( RawGLsop_GetProgramivARB request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer )
    {
        buffer.encodeCARD32asInt( request.tag );
                buffer.encodeCARD32asInt( request.data.program );
        buffer.encodeCARD32asInt( request.data.pname );
    }

    /**
     * Value constructor
     */
    public GLsop_GetProgramivARBEnvelope( RawGLsop_GetProgramivARB request )
    {
        super( request );
    }

    /**
     * @return true
     */
    public boolean isSynchronous()
    {
        return true;
    }

    /**
     * Returns the size of this request on the wire
     * @return size and length of request        
     */
    public int getSize()
    {
        // This is 16 bytes: the 4-byte request header plus 12 body bytes (tag, program and pname
        // at 4 bytes each).
        return 16;
    }

    /**
     * Write the body of the request to a buffer
     * @param output output buffer for writing
     */
    public void writeBody( OutputBuffer<XByteBuffer> output )
    {
        // This reserves exactly the 12 body bytes that the static writeBody fills. The header's 4
        // bytes are not part of this reservation.
        XByteBuffer buffer = output.need( 12 );
        writeBody( this.request, buffer );
    }
    
    /**
     * Encode using jd-xpc
     */
     public void encode( ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer )
     {
        encode( this.request, clientCache, requestCache, buffer );
     }
}
