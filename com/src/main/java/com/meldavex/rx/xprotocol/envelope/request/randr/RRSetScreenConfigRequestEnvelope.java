/*
 * Moves a RandR SetScreenConfig request between three forms. The first is the 20-byte wire body,
 * read and written through XByteBuffer. The second is a bit-packed compressed form, produced and
 * consumed through XEncodeBuffer and XDecodeBuffer with per-client caches. The third is a copy
 * rebuilt for playback with its window ID remapped. The static factory reports opcodes and flags
 * and hands each entry point to the static helpers, so readBody pairs with writeBody and decode
 * pairs with encode. Each pair must visit fields in the same order, at the same widths and through
 * the same caches, or the other side reads misaligned data.
 */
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawROTATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawSIZE_ID;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRSetScreenConfigRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * <p>
 * Envelope for the RandR SetScreenConfig request, which reconfigures the
 * screen to use the indicated screen size and orientation.
 */
public final class RRSetScreenConfigRequestEnvelope extends XRequestEnvelope <RawRRSetScreenConfigRequest>
{
                     
    /**
     * Factory to create and manage this request envelope.
     */
    public static final IRequestFactory<RawRRSetScreenConfigRequest> factory = new IRequestFactory<RawRRSetScreenConfigRequest> ()
    {
        
        @Override
        public OpCode getMajorOpCode ()
        {
            // The major opcode selects the RandR extension; the minor opcode below picks
            // SetScreenConfig within it.
            return OpCode.RANDR;
        }
        
        @Override
        public Enum getMinorOpCode ()
        {
            return RandROpCode.RRSetScreenConfig;
        }
        
        @Override
        public boolean hasSequenceNumber ()
        {
            return true;
        }
        
        @Override
        public boolean isSynchronous ()
        {
            // Kept in step with the envelope's own isSynchronous override, which also returns
            // true.
            return true;
        }

        /**
         * Creates the envelope for the given raw request.
         * @param rawRequest the raw request to wrap
         */
        @Override
        public RRSetScreenConfigRequestEnvelope create (RawRRSetScreenConfigRequest rawRequest)
        {
            return new RRSetScreenConfigRequestEnvelope (rawRequest);
        }
        
        /**
         * Reads request body.
         */
        @Override
        public RRSetScreenConfigRequestEnvelope readBody (int clientIndex, long sequenceNumber, byte data1, int reqLengthInBytes, XByteBuffer buffer) throws ErrorException
        {
            // The body is read with a fixed layout, so data1 and the request length are not passed
            // on.
            return RRSetScreenConfigRequestEnvelope.readBody (clientIndex, sequenceNumber, buffer);
        }
        
        
        /**
         * Decodes request body.
         */
        @Override
        public RRSetScreenConfigRequestEnvelope decode (long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            // Passes the caches through unchanged; the static decode reads the window and
            // timestamp caches from clientCache.
            return RRSetScreenConfigRequestEnvelope.decode (sequenceNumber, requestCache, clientCache, buffer);
        }
        
        
        @Override
        public RawRRSetScreenConfigRequest translate (RawRRSetScreenConfigRequest request, ITranslator translator)
        {
            // Only the window ID is remapped through the translator. Timestamps, size index,
            // rotation and refresh rate are copied as they stand, while client index and sequence
            // number come from the translator rather than from the recorded request.
            int windowIDTranslated = translator.translateXID (request.window.xid);
            RawWINDOW windowTranslated = new RawWINDOW (windowIDTranslated);
            return new RawRRSetScreenConfigRequest (translator.getClientIndex (), translator.getSequenceNumber(), windowTranslated, 
                request.timestamp , request.configTimestamp , request.sizeIndex , request.rotation , request.refreshRate );
        }
        
        
    };
    
    /**
     * Factory method to create a RRSetScreenConfigRequestEnvelope envelope.
     * @param clientIndex Index of the client which generate this request.
     * @param sequenceNumber Request's sequence number.
     * @param window A window specifying the screen number.
     * @param timestamp The server time when the configuration change is requested.
     * @param configTimestamp The server time when the configuration was last changed.
     * @param sizeIndex The index into the array of screen sizes as returned from RRGetScreenInfo.
     * @param rotation The requested rotation.
     * @param refreshRate The desired refresh rate in Hz.
     * @return the new envelope
     */
    public static RRSetScreenConfigRequestEnvelope create  (int clientIndex, long sequenceNumber, RawWINDOW window, RawTIMESTAMP timestamp, RawTIMESTAMP configTimestamp, RawSIZE_ID sizeIndex, RawROTATION rotation, int refreshRate)
    {
        // Builds the raw request straight from typed fields, with no reading or decoding involved.
        RawRRSetScreenConfigRequest request = new RawRRSetScreenConfigRequest(clientIndex, sequenceNumber, window,
                                                                                timestamp, configTimestamp, sizeIndex, rotation, refreshRate);
        return new RRSetScreenConfigRequestEnvelope (request);
    }
    
    /**
     * Reads request body.
     * @param clientIndex Index of the client which generate this request.
     * @param sequenceNumber Request's sequence number.
     * @param buffer buffer the body is read from.
     * @return the new envelope
     * @throws ErrorException 
     */
    public static RRSetScreenConfigRequestEnvelope readBody (int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
    {
        
        // Fields are read in wire order: window, timestamp and configTimestamp as 32-bit values
        // (12 bytes), then size index, rotation and refresh rate as 16-bit values (6 bytes).
        int cARD32aswindow = buffer.getCARD32asInt ();
        final RawWINDOW window = new RawWINDOW (cARD32aswindow);
        
        int cARD32astimestamp = buffer.getCARD32asInt ();
        final RawTIMESTAMP timestamp = new RawTIMESTAMP (cARD32astimestamp);
        
        int cARD32asconfigTimestamp = buffer.getCARD32asInt ();
        final RawTIMESTAMP configTimestamp = new RawTIMESTAMP (cARD32asconfigTimestamp);
        
        
        
        int cARD16assizeIndex = buffer.getCARD16 ();
        final RawSIZE_ID sizeIndex = new RawSIZE_ID (cARD16assizeIndex);
        
        
        int cARD16asrotation = buffer.getCARD16 ();
        final RawROTATION rotation = new RawROTATION (cARD16asrotation);
        
        
        // Refresh rate has no wrapper type and is handed to the request as a plain int.
        int cARD16asrefreshRate = buffer.getCARD16 ();
        
        
        // Two pad bytes bring the body to 12 + 6 + 2 = 20 bytes; skipping them leaves the buffer
        // at the end of this request.
        buffer.skipPAD8 (2);
        
        RawRRSetScreenConfigRequest request = new RawRRSetScreenConfigRequest(clientIndex, sequenceNumber, window,
                                                                                timestamp, configTimestamp, sizeIndex, rotation, cARD16asrefreshRate);
        return new RRSetScreenConfigRequestEnvelope (request);        
    }
    
    /**
     * Writes request body.
     * @param request
     * @param buffer
     */
    public static void writeBody (RawRRSetScreenConfigRequest request, XByteBuffer buffer)
    {
        // Writes the same 20-byte layout that readBody reads, field for field, so a body read and
        // written back keeps its order.
        buffer.putCARD32asInt(request.window.xid);
        buffer.putCARD32asInt(request.timestamp.value);
        buffer.putCARD32asInt(request.configTimestamp.value);
        buffer.putCARD16 (request.sizeIndex.sizeID);
        buffer.putCARD16 (request.rotation.rotation);
        buffer.putCARD16 (request.refreshRate);
        // The padding fills out the 20 bytes that the instance writeBody reserves.
        buffer.putPAD8(2);
    }
    
    /**
     * Decodes request body.
     * @param sequenceNumber Request's sequence number.
     * @param requestCache 
     * @param clientCache
     * @param buffer 
     * @return the new envelope
     */
    public static RRSetScreenConfigRequestEnvelope decode (long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        
        // The first bit gives the width of the window ID: 1 means all 32 bits were encoded, 0
        // means only the low 29 bits, because encode found the top three bits clear.
        int windowFlag = buffer.readLowOrderNBits (1);
        int cARD32aswindow = windowFlag == 0x1 ?
            buffer.decodeCARD32asInt (clientCache.requestCache.windowCache, 32):
            buffer.decodeCARD32asInt (clientCache.requestCache.windowCache, 29);
        final RawWINDOW window = new RawWINDOW (cARD32aswindow);
        
        // Both timestamps go through the same timestampCache, so they must be decoded in this
        // order, matching encode, for the cache state to agree on both ends.
        int cARD32astimestamp = buffer.decodeCARD32asInt (clientCache.requestCache.commonCache.timestampCache, 32);
        final RawTIMESTAMP timestamp = new RawTIMESTAMP (cARD32astimestamp);
        
        int cARD32asconfigTimestamp = buffer.decodeCARD32asInt (clientCache.requestCache.commonCache.timestampCache, 32);
        final RawTIMESTAMP configTimestamp = new RawTIMESTAMP (cARD32asconfigTimestamp);
        
        
        
        // Size index uses decodeCARD16 with no width or cache argument, just as encode writes it.
        int cARD16assizeIndex = buffer.decodeCARD16 ();
        final RawSIZE_ID sizeIndex = new RawSIZE_ID (cARD16assizeIndex);
        
        // Rotation flag 1 means 16 bits follow and 0 means 6 bits, mirroring the mask test in
        // encode.
        int rotationFlag = buffer.readLowOrderNBits (1);
        int cARD16asrotation = rotationFlag == 0x1 ? 
            buffer.decodeCARD16 (16):
            buffer.decodeCARD16 (6);
        final RawROTATION rotation = new RawROTATION (cARD16asrotation);
        
        
        // Refresh rate is the last field; the two pad bytes of the wire form have no counterpart
        // in the compressed stream.
        int cARD16asrefreshRate = buffer.decodeCARD16 ();
        
        
        // The client index comes from the client cache, not from the stream.
        RawRRSetScreenConfigRequest request = new RawRRSetScreenConfigRequest(clientCache.index, sequenceNumber, window,
                                                                                timestamp, configTimestamp, sizeIndex, rotation, cARD16asrefreshRate);
        return new RRSetScreenConfigRequestEnvelope (request);        
    }
    
    /**
     * Encodes request body.
     * @param request 
     * @param clientCache
     * @param requestCache
     * @param buffer 
     */
    public static void encode (RawRRSetScreenConfigRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // The mask 0xe0000000 tests the top three bits. For xid 0x00400005 they are clear, so a 0
        // flag and 29 bits are written; for 0xA0000001 they are set, so a 1 flag and the full 32
        // bits follow. Both paths use windowCache.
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
        // Timestamp is encoded before configTimestamp, each as 32 bits through the shared
        // timestampCache; swapping them would put decode out of step.
        buffer.encodeCARD32asInt (request.timestamp.value , clientCache.requestCache.commonCache.timestampCache, 32);
        buffer.encodeCARD32asInt (request.configTimestamp.value , clientCache.requestCache.commonCache.timestampCache, 32);
        buffer.encodeCARD16 (request.sizeIndex.sizeID);
        // The mask ~0x3f keeps every bit above the low six. Rotation 0x0001 fits, so it is sent as
        // flag 0 plus 6 bits; 0x0040 sets a higher bit, so it needs flag 1 plus 16 bits.
        if  ((request.rotation.rotation & ~0x3f) != 0x0)
        {
            buffer.writeLowOrderNBits (0x1, 1);
            buffer.encodeCARD16 (request.rotation.rotation, 16);
        }
        else
        {
            buffer.writeLowOrderNBits (0x0, 1);
            buffer.encodeCARD16 (request.rotation.rotation, 6);
        }
        // No padding is encoded here; decode reads the refresh rate and stops.
        buffer.encodeCARD16 (request.refreshRate);    
    }
    
                                                
    /**
     * Wraps an existing raw request; create, readBody, decode and the factory all build envelopes
     * through this constructor.
     */
    public RRSetScreenConfigRequestEnvelope (RawRRSetScreenConfigRequest request)
    {
        super(request);
    }
    
    @Override
    public boolean isSynchronous ()
    {
        return true;
    }

    /**
     * Returns size of the request.
     */
    @Override
    public int getSize ()
    {
        // 24 bytes is the 4-byte request header plus the 20-byte body that writeBody produces.
        return 24;
    }

    
    @Override
    public void writeBody (OutputBuffer <XByteBuffer> outBuff)
    {        
        // Reserves exactly the 20 body bytes that the static writeBody fills, excluding the
        // header.
        XByteBuffer buffer = outBuff.need (20);
        RRSetScreenConfigRequestEnvelope.writeBody (request, buffer);        
    }

    
    @Override
    public void encode (ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // Delegates to the static encode with this envelope's wrapped request, so the instance and
        // static paths emit identical bits.
        RRSetScreenConfigRequestEnvelope.encode (request, clientCache, requestCache, buffer);        
    }
                                                

}
