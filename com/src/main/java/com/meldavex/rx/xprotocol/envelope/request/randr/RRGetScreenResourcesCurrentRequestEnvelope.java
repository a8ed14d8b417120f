/*
 * Converts a RandR GetScreenResourcesCurrent request, whose body is one window XID, between its
 * raw object and three forms: the plain wire body (readBody, writeBody), a bit-packed stream coded
 * against a per-client window cache (encode, decode), and a playback copy with translated IDs
 * (translate). The static methods hold the logic, and the instance overrides and the shared
 * factory only forward to them. encode and decode must stay exact mirrors, or the compressed
 * stream loses step.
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
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetScreenResourcesCurrentRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRGetScreenResourcesCurrentRequestEnvelope extends
    XRequestEnvelope<RawRRGetScreenResourcesCurrentRequest> {
    
    public static RRGetScreenResourcesCurrentRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window) {
        RawRRGetScreenResourcesCurrentRequest request = new RawRRGetScreenResourcesCurrentRequest(clientIndex, sequenceNumber, window);
        return new RRGetScreenResourcesCurrentRequestEnvelope(request);
    }
    
    /**
     * The body is a single CARD32, so four bytes are consumed. The XID is taken as given, with no
     * check that such a window exists.
     */
    public static RRGetScreenResourcesCurrentRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int windowXID = buffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(windowXID);
        RawRRGetScreenResourcesCurrentRequest request = new RawRRGetScreenResourcesCurrentRequest(clientIndex, sequenceNumber, window);
        return new RRGetScreenResourcesCurrentRequestEnvelope(request);
    }
    
    /**
     * Writes the same four bytes readBody reads, so a body written here parses back to the same
     * XID.
     */
    public static void writeBody(RawRRGetScreenResourcesCurrentRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.window.xid);
    }
    
    /**
     * Undoes encode by reading the flag bit first, then the XID at the width that flag names, from
     * the same window cache. The client index is taken from clientCache.index rather than from a
     * parameter.
     */
    public static RRGetScreenResourcesCurrentRequestEnvelope decode(long sequenceNumber,
                                                                          SequenceNumberQueueEntry requestCache,
                                                                          ForwarderClientState clientCache,
                                                                          XDecodeBuffer buffer) {
        int windowXID;
        if(buffer.readLowOrderNBits(1) == 1)
            windowXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        else
            windowXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        RawWINDOW window = new RawWINDOW(windowXID);
        RawRRGetScreenResourcesCurrentRequest request = new RawRRGetScreenResourcesCurrentRequest(clientCache.index, sequenceNumber, window);
        return new RRGetScreenResourcesCurrentRequestEnvelope(request);
    }
    
    /**
     * Writes the flag before the value because decode cannot know the width until it has read the
     * flag.
     */
    public static void encode(RawRRGetScreenResourcesCurrentRequest request,
                                    ForwarderClientState clientCache,
                                    SequenceNumberQueueEntry requestCache,
                                    XEncodeBuffer buffer) {
        // The mask tests the top three bits. XID 0x00600002 has none set, so it goes as flag 0
        // plus 29 bits. XID 0x20000001 has bit 29 set and needs flag 1 plus all 32 bits.
        if((request.window.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
        }
    }
    
    /**
     * Links the RANDR major opcode and this minor opcode to entry points that create, parse,
     * decode and translate the request. The parsing ones delegate to the static methods above.
     */
    public static final IRequestFactory<RawRRGetScreenResourcesCurrentRequest> factory = new IRequestFactory<RawRRGetScreenResourcesCurrentRequest>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RANDR;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return RandROpCode.RRGetScreenResourcesCurrent;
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
        public RRGetScreenResourcesCurrentRequestEnvelope create(RawRRGetScreenResourcesCurrentRequest request) {
            return new RRGetScreenResourcesCurrentRequestEnvelope(request);
        }

        @Override
        public RRGetScreenResourcesCurrentRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
                int length, XByteBuffer buffer) throws ErrorException {
            
            // detail and length go unused since the body has a fixed size.
            return RRGetScreenResourcesCurrentRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public RRGetScreenResourcesCurrentRequestEnvelope decode(long sequenceNumber,
                                                                       SequenceNumberQueueEntry requestCache,
                                                                       ForwarderClientState clientCache,
                                                                       XDecodeBuffer buffer) {
            
            return RRGetScreenResourcesCurrentRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawRRGetScreenResourcesCurrentRequest translate(RawRRGetScreenResourcesCurrentRequest request,
                ITranslator translator) {
            
            // Only the window XID is mapped. The client index and sequence number come from the
            // translator, not the incoming request, and a new request is built instead of changing
            // the argument.
            int translatedWindowXID = translator.translateXID(request.window.xid);
            RawWINDOW translatedWindow = new RawWINDOW(translatedWindowXID);
            return new RawRRGetScreenResourcesCurrentRequest(translator.getClientIndex(), translator.getSequenceNumber(), translatedWindow);
        }
    };
    
    public RRGetScreenResourcesCurrentRequestEnvelope(RawRRGetScreenResourcesCurrentRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // Length of the whole request in bytes, of which the window XID body is four.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Claims exactly the four body bytes that the static writer then fills.
        XByteBuffer buffer = output.need(4);
        RRGetScreenResourcesCurrentRequestEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache,
                       SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer buffer) {
        
        RRGetScreenResourcesCurrentRequestEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
