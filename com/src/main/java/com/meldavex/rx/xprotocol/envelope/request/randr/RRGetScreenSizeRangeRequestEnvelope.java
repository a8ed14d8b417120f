/*
 * Handles a RandR GetScreenSizeRange request, which names one window, in four ways: parsing and
 * writing the plain X body, encoding and decoding it in the compressed stream with the XID coded
 * against the client's window cache, and translating the window for playback. The factory and
 * instance methods are thin wrappers around the statics, so a change to one format needs only one
 * edit.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetScreenSizeRangeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRGetScreenSizeRangeRequestEnvelope extends XRequestEnvelope<RawRRGetScreenSizeRangeRequest>{

    
    public static RRGetScreenSizeRangeRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window) {
        RawRRGetScreenSizeRangeRequest rawRequest = new RawRRGetScreenSizeRangeRequest(clientIndex, sequenceNumber, window);
        return new RRGetScreenSizeRangeRequestEnvelope(rawRequest);
    }

    /**
     * Reads the four-byte window XID that forms the whole body; no range check is made.
     */
    public static RRGetScreenSizeRangeRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int xidWindow = buffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(xidWindow);
        RawRRGetScreenSizeRangeRequest rawRequest = new RawRRGetScreenSizeRangeRequest(clientIndex, sequenceNumber, window);
        return new RRGetScreenSizeRangeRequestEnvelope(rawRequest);
    }

    public static void writeBody(RawRRGetScreenSizeRangeRequest rawRequest, XByteBuffer buffer) {
        buffer.putCARD32asInt(rawRequest.window.xid);
    }

    /**
     * Reads the width flag, then the XID at that width from the window cache, mirroring encode bit
     * for bit. The client index is the one stored in clientCache.
     */
    public static RRGetScreenSizeRangeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer) {
        
        int xidWindow;
        // A flag of 1 means 32 bits follow and 0 means 29. Reversing this test, or the order of
        // the two reads, would put the decoder out of step with the encoder.
        if(buffer.readLowOrderNBits(1) == 1)
            xidWindow = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        else
            xidWindow = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        RawWINDOW window = new RawWINDOW(xidWindow);
        RawRRGetScreenSizeRangeRequest rawRequest = new RawRRGetScreenSizeRangeRequest(clientCache.index, sequenceNumber, window);
        return new RRGetScreenSizeRangeRequestEnvelope(rawRequest); 
    }

    /**
     * Uses the short 29-bit form only when it can hold the XID exactly, so decode restores the
     * same value in either case.
     */
    public static void encode(RawRRGetScreenSizeRangeRequest rawRequest, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buffer) {
        
        // A non-zero result means one of the top three bits is set. For 0x40000010 that is bit 30,
        // so the full 32 bits are sent.
        if((rawRequest.window.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(rawRequest.window.xid, clientCache.requestCache.windowCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(rawRequest.window.xid, clientCache.requestCache.windowCache, 29);
        }
    }

    /**
     * Exposes this request to generic handling by opcode, with both the sequence-number and
     * synchronous flags true, and delegates parsing and decoding to the statics.
     */
    public static final IRequestFactory<RawRRGetScreenSizeRangeRequest> factory = new IRequestFactory<RawRRGetScreenSizeRangeRequest>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RANDR;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return RandROpCode.RRGetScreenSizeRange;
        }
        
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }
        
        @Override
        public boolean isSynchronous() {
            return true;
        }

        @Override
        public RRGetScreenSizeRangeRequestEnvelope create(RawRRGetScreenSizeRangeRequest rawRequest) {
            return new RRGetScreenSizeRangeRequestEnvelope(rawRequest);
        }

        @Override
        public RRGetScreenSizeRangeRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            // detail and length are not needed for a body of fixed size.
            return RRGetScreenSizeRangeRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public RRGetScreenSizeRangeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
            
            return RRGetScreenSizeRangeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawRRGetScreenSizeRangeRequest translate(RawRRGetScreenSizeRangeRequest rawRequest,
                ITranslator translator) {
            
            // Builds a fresh request holding the translated window, plus the client index and
            // sequence number the translator supplies.
            int xidWindowTranslate = translator.translateXID(rawRequest.window.xid);
            RawWINDOW windowTranslate = new RawWINDOW(xidWindowTranslate);
            return new RawRRGetScreenSizeRangeRequest(translator.getClientIndex(), translator.getSequenceNumber(), windowTranslate);
        }
    };

    public RRGetScreenSizeRangeRequestEnvelope(RawRRGetScreenSizeRangeRequest request) {
        super(request);
    }

    
    @Override
    public boolean isSynchronous() {
        // Kept equal to the factory's isSynchronous.
        return true;
    }

    @Override
    public int getSize() {
        // Whole request length in bytes, four of which are the window XID.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Requests exactly four bytes, the body size, for the XID.
        XByteBuffer buffer = output.need(4);
        RRGetScreenSizeRangeRequestEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache,
                       SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer buffer) {
       
        // Forwards to the static encoder so both call paths produce identical bits.
        RRGetScreenSizeRangeRequestEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
