package com.meldavex.rx.xprotocol.envelope.request.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRSetScreenSizeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * <p>
 * Envelope for the RandR SetScreenSize request.
 */
public final class RRSetScreenSizeRequestEnvelope extends XRequestEnvelope <RawRRSetScreenSizeRequest>
{
                     
    /**
     * Factory to create and manage this request envelope.
     */
    public static final IRequestFactory<RawRRSetScreenSizeRequest> factory = new IRequestFactory<RawRRSetScreenSizeRequest> ()
    {
        
        @Override
        public OpCode getMajorOpCode ()
        {
            return OpCode.RANDR;
        }
        
        @Override
        public Enum getMinorOpCode ()
        {
            return RandROpCode.RRSetScreenSize;
        }
        
        @Override
        public boolean hasSequenceNumber ()
        {
            return true;
        }
        
        @Override
        public boolean isSynchronous ()
        {
            // Unlike SetScreenConfig, this request is reported as not synchronous.
            return false;
        }

        /**
         * Creates the envelope for the given raw request.
         * @param rawRequest the raw request to wrap
         */
        @Override
        public RRSetScreenSizeRequestEnvelope create (RawRRSetScreenSizeRequest rawRequest)
        {
            return new RRSetScreenSizeRequestEnvelope (rawRequest);
        }
        
        /**
         * Reads request body.
         */
        @Override
        public RRSetScreenSizeRequestEnvelope readBody (int clientIndex, long sequenceNumber, byte data1, int reqLengthInBytes, XByteBuffer buffer) throws ErrorException
        {
           return RRSetScreenSizeRequestEnvelope.readBody (clientIndex, sequenceNumber, buffer);
        }
        
        
        /**
         * Decodes request body.
         */
        @Override
        public RRSetScreenSizeRequestEnvelope decode (long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
           return RRSetScreenSizeRequestEnvelope.decode (sequenceNumber, requestCache, clientCache, buffer);
        }
        
        
        @Override
        public RawRRSetScreenSizeRequest translate (RawRRSetScreenSizeRequest request, ITranslator translator)
        {
            int windowIDTranslated = translator.translateXID (request.window.xid);
            RawWINDOW windowTranslated = new RawWINDOW (windowIDTranslated);
            // Only the window XID is remapped. Pixel and millimetre sizes are copied unchanged,
            // and the client index and sequence number come from the translator.
            return new RawRRSetScreenSizeRequest (translator.getClientIndex (), translator.getSequenceNumber(), windowTranslated, 
                request.width , request.height , request.mmWidth , request.mmHeight );
        }
        
        
    };
    
    /**
     * Factory method to create a RRSetScreenSizeRequestEnvelope envelope.
     * @param clientIndex Index of the client which generate this request.
     * @param sequenceNumber Request's sequence number.
     * @param window the root window to resize
     * @param width the new width of the screen
     * @param height the new height of the screen
     * @param mmWidth the new width of the screen in millimeters
     * @param mmHeight the new height of the screen in millimeters
     * @return the new envelope
     */
    public static RRSetScreenSizeRequestEnvelope create  (int clientIndex, long sequenceNumber, RawWINDOW window, int width, int height, int mmWidth, int mmHeight)
    {
        RawRRSetScreenSizeRequest request = new RawRRSetScreenSizeRequest(clientIndex, sequenceNumber, window,
                                                                                 width, height, mmWidth, mmHeight);
        return new RRSetScreenSizeRequestEnvelope (request);    
    }
    
    /**
     * Reads request body.
     * @param clientIndex Index of the client which generate this request.
     * @param sequenceNumber Request's sequence number.
     * @param buffer buffer the body is read from.
     * @return the new envelope
     * @throws ErrorException 
     */
    public static RRSetScreenSizeRequestEnvelope readBody (int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
    {
        // Wire order is window (4 bytes), width and height (2 bytes each), then mmWidth and
        // mmHeight (4 bytes each). That totals 16 bytes, so no padding is needed. This order must
        // match writeBody.
        int cARD32aswindow = buffer.getCARD32asInt ();
        final RawWINDOW window = new RawWINDOW (cARD32aswindow);
        
        int cARD16aswidth = buffer.getCARD16 ();
        
        int cARD16asheight = buffer.getCARD16 ();
        
        // The physical sizes are 32-bit fields, while the pixel sizes are only 16-bit.
        int cARD32asmmWidth = buffer.getCARD32asInt ();
        
        int cARD32asmmHeight = buffer.getCARD32asInt ();
        
        RawRRSetScreenSizeRequest request = new RawRRSetScreenSizeRequest(clientIndex, sequenceNumber, window,
                                                                                 cARD16aswidth, cARD16asheight, cARD32asmmWidth, cARD32asmmHeight);
      return new RRSetScreenSizeRequestEnvelope (request);       
    }
    
    /**
     * Writes request body.
     * @param request
     * @param buffer
     */
    public static void writeBody (RawRRSetScreenSizeRequest request, XByteBuffer buffer)
    {
        // Writes fields in the same order readBody consumes them, which fills the 16 bytes
        // reserved by writeBody(OutputBuffer).
        buffer.putCARD32asInt(request.window.xid);
        buffer.putCARD16 (request.width);
        buffer.putCARD16 (request.height);
        buffer.putCARD32asInt(request.mmWidth);
        buffer.putCARD32asInt(request.mmHeight);
    }
    
    /**
     * Decodes request body.
     * @param sequenceNumber Request's sequence number.
     * @param requestCache 
     * @param clientCache
     * @param buffer 
     * @return the new envelope
     */
    public static RRSetScreenSizeRequestEnvelope decode (long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        
        // A 1-bit flag precedes the window: 1 means a full 32-bit XID, 0 means it was sent in 29
        // bits. The reads must mirror encode exactly, or every later field is misread.
        int windowFlag = buffer.readLowOrderNBits (1);
        int cARD32aswindow = windowFlag == 0x1 ?
            buffer.decodeCARD32asInt (clientCache.requestCache.windowCache, 32):
            buffer.decodeCARD32asInt (clientCache.requestCache.windowCache, 29);
        final RawWINDOW window = new RawWINDOW (cARD32aswindow);
        
        
        // Width, height and the millimetre sizes are decoded without a cache, in the same order
        // encode writes them.
        int cARD16aswidth = buffer.decodeCARD16 ();
        
        int cARD16asheight = buffer.decodeCARD16 ();
        
        int cARD32asmmWidth = buffer.decodeCARD32asInt ();
        
        int cARD32asmmHeight = buffer.decodeCARD32asInt ();
        
        // The client index comes from the forwarder state, not from the stream.
        RawRRSetScreenSizeRequest request = new RawRRSetScreenSizeRequest(clientCache.index, sequenceNumber, window,
                                                                                 cARD16aswidth, cARD16asheight, cARD32asmmWidth, cARD32asmmHeight);
      return new RRSetScreenSizeRequestEnvelope (request);    
    }
    
    /**
     * Encodes request body.
     * @param request 
     * @param clientCache
     * @param requestCache
     * @param buffer 
     */
    public static void encode (RawRRSetScreenSizeRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        
        // An ID with none of the top three bits set, such as 0x00400001, takes the 29-bit form
        // behind a 0 flag. Any other ID, such as 0xE0000001, needs all 32 bits behind a 1 flag.
        if  ((request.window.xid & 0xe0000000) != 0x0)
        {
            buffer.writeLowOrderNBits (0x1, 1);
            buffer.encodeCARD32asInt (request.window.xid , clientCache.requestCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits (0x0, 1);
            buffer.encodeCARD32asInt (request.window.xid , clientCache.requestCache.windowCache, 29);
        }
        
            
        // No cache is used for the sizes. Keep the order width, height, mmWidth, mmHeight in step
        // with decode.
        buffer.encodeCARD16 (request.width);
            
        buffer.encodeCARD16 (request.height);
            
        buffer.encodeCARD32asInt (request.mmWidth);
            
        buffer.encodeCARD32asInt (request.mmHeight);
        
    }
    
                                                
    public RRSetScreenSizeRequestEnvelope (RawRRSetScreenSizeRequest request)
    {
        super(request);
    }
    
    
    /**
     * Returns size of the request.
     */
    @Override
    public int getSize ()
    {
        // 20 bytes: the 16-byte body plus the 4-byte request header.
        return 20;
    }

    
    @Override 
    public void writeBody (OutputBuffer <XByteBuffer> outBuff)
    {        
        // Reserves exactly the 16 bytes that the static writeBody fills.
        XByteBuffer buffer = outBuff.need (16);
        RRSetScreenSizeRequestEnvelope.writeBody (request, buffer);
    }

    
    @Override
    public void encode (ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        RRSetScreenSizeRequestEnvelope.encode (request, clientCache, requestCache, buffer);        
    }
                                                

}
