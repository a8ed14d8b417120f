/*
 * Converts a ChangeKeyboardMapping request, a first keycode plus a block of keysyms for a run of
 * keycodes, between RawChangeKeyboardMappingRequest and its plain and compressed wire forms. In
 * both forms the keysym count is never stored: readers derive it as keycodeCount times
 * keysymsPerKeycode, so symbols must hold exactly that many entries when written. The compressed
 * path routes the first keycode through a per-client byte cache held in ForwarderClientState,
 * which makes encode and decode stateful per client and dependent on order. The factory exposes
 * the static methods for dispatch by opcode.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.request.RawChangeKeyboardMappingRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * ChangeKeyboardMapping
 * 
<pre>
 1     CARD8                           opcode

 1     n                               keycode-count

 2     2+nm                            request length

 1     KEYCODE                         first-keycode

 1     m                               keysyms-per-keycode

 2                                     unused

 4nm   LISTofKEYSYM                    keysyms
</pre>
 * 
 * @param keycodeCount       1       n
 * @param firstKeyCode       1       KEYCODE
 * @param keysymsPerKeycode  1       m
 * @param symbols            4nm     LISTofKEYSYM
 */
public final class ChangeKeyboardMappingRequestEnvelope extends XRequestEnvelope<RawChangeKeyboardMappingRequest> {
    /**
     * The 8 covers the 4-byte header, the first keycode, keysyms-per-keycode and 2 unused bytes,
     * and each keysym adds 4. For example, 2 keycodes with 3 keysyms each give 8 + 4*6 = 32 bytes.
     */
    public static int getSize(RawChangeKeyboardMappingRequest req){
        int size = 8;
        // RawChangeKeyboardMappingRequest.symbols
        size += 4*req.symbols.length;
        return size;
    }
    
    public static ChangeKeyboardMappingRequestEnvelope create(int clientIndex, 
            long sequenceNumber, int keycodeCount, RawKEYCODE firstKeyCode,
            int keysymsPerKeycode, int[] symbols){
        RawChangeKeyboardMappingRequest req = new RawChangeKeyboardMappingRequest(clientIndex,
            sequenceNumber, keycodeCount, firstKeyCode, keysymsPerKeycode, symbols);
        return new ChangeKeyboardMappingRequestEnvelope(req);
    }
    
    /**
     * minorData is the header's data byte carrying keycodeCount. Masking it with 255 reads it as
     * unsigned, so a byte of -1 gives a count of 255 rather than -1.
     */
    public static ChangeKeyboardMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, 
            byte minorData, int length, XByteBuffer input) throws ErrorException {
        // ChangeKeyboardMappingRequest.keycodeCount (already read)
        int keycodeCount = minorData & 255;
        // ChangeKeyboardMappingRequest.firstKeyCode
        byte value = input.getCARD8asByte();
        RawKEYCODE firstKeyCode = new RawKEYCODE(value);
        // ChangeKeyboardMappingRequest.keysymsPerKeycode
        int keysymsPerKeycode = input.getCARD8asInt();
        // PAD
        input.skipPAD8(2);
        // ChangeKeyboardMappingRequest.symbols
        int[] symbols = new int[keycodeCount*keysymsPerKeycode];
        // The array size is the product of the two counts, so 2 keycodes by 3 keysyms gives 6
        // entries, and a zero in either count gives an empty array.
        input.getLISTofCARD32asInt(symbols);
        RawChangeKeyboardMappingRequest req = new RawChangeKeyboardMappingRequest(clientIndex,
            sequenceNumber, keycodeCount, firstKeyCode, keysymsPerKeycode, symbols);
        return new ChangeKeyboardMappingRequestEnvelope(req);
    }

    /**
     * Writes everything after the header. keycodeCount is not written here because it travels in
     * the header's data byte. All symbols.length entries are written, so that length must equal
     * keycodeCount times keysymsPerKeycode for a reader to consume the right number.
     */
    public static void writeBody(RawChangeKeyboardMappingRequest req, XByteBuffer output) {
        output.putCARD8asByte(req.firstKeyCode.value);
        output.putCARD8asInt(req.keysymsPerKeycode);
        output.putPAD8(2);
        output.putLISTofCARD32asInt(req.symbols);
    }
    
    public static ChangeKeyboardMappingRequestEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input ) {
        int keycodeCount = input.decodeCARD8asInt();
        // The first keycode goes through a byte cache looked up in the client's request cache by
        // this string key. encode uses the same key and arguments, and both sides must process the
        // same requests in the same order for their caches to match.
        byte firstKeyCodeValue  = input.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawChangeKeyboardMappingRequest.firstKeyCode.value", 8), 8);
        RawKEYCODE firstKeyCode = new RawKEYCODE(firstKeyCodeValue);
        int keysymsPerKeycode = input.decodeCARD8asInt();
        // The stream holds no count for the keysyms, so the list length comes from the two counts
        // decoded just before.
        int[] symbols = input.decodeLISTofCARD32asInt(keycodeCount*keysymsPerKeycode, 32, 8);
        RawChangeKeyboardMappingRequest req = new RawChangeKeyboardMappingRequest( clientCache.index, sequenceNumber, keycodeCount, firstKeyCode, keysymsPerKeycode, symbols );
        return new ChangeKeyboardMappingRequestEnvelope( req );
    }
    
    /**
     * Writes fields in the order decode reads them, sending keycodeCount explicitly because the
     * compressed form has no header data byte.
     */
    public static void encode( RawChangeKeyboardMappingRequest req, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output ) {
        output.encodeCARD8asInt( req.keycodeCount );
        output.encodeCARD8asByte( req.firstKeyCode.value, clientCache.requestCache.getByteCache("RawChangeKeyboardMappingRequest.firstKeyCode.value", 8), 8 );
        output.encodeCARD8asInt( req.keysymsPerKeycode );
        output.encodeLISTofCARD32asInt( req.symbols, 32, 8 );
    }
    public final static IRequestFactory<RawChangeKeyboardMappingRequest> factory = new IRequestFactory<RawChangeKeyboardMappingRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.CHANGE_KEYBOARD_MAPPING;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public ChangeKeyboardMappingRequestEnvelope create(RawChangeKeyboardMappingRequest request) {
            return new ChangeKeyboardMappingRequestEnvelope( request );
        }

        @Override
        public ChangeKeyboardMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minorData, int length, XByteBuffer input) throws ErrorException {
            return ChangeKeyboardMappingRequestEnvelope.readBody( clientIndex, sequenceNumber, minorData, length, input );
        }

        @Override
        public ChangeKeyboardMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queueEntry, ForwarderClientState clientCache, XDecodeBuffer input) {
            return ChangeKeyboardMappingRequestEnvelope.decode( sequenceNumber, queueEntry, clientCache, input );
        }
        
        @Override
        public RawChangeKeyboardMappingRequest translate(RawChangeKeyboardMappingRequest req, ITranslator trans) {
            // Builds a new request under the translator's client index and sequence number,
            // sharing the firstKeyCode object and the symbols array with the original.
            return new RawChangeKeyboardMappingRequest(trans.getClientIndex(),
                    trans.getSequenceNumber(),
                    req.keycodeCount, 
                    req.firstKeyCode, 
                    req.keysymsPerKeycode, 
                    req.symbols);
        }
    };
    
    public ChangeKeyboardMappingRequestEnvelope(RawChangeKeyboardMappingRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return ChangeKeyboardMappingRequestEnvelope.getSize(request);
    }
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        final int remaining = getSize(request) - 4;// 1 opcode, 1 minorData and 2 byte length = 4, which has already been written
        XByteBuffer buffer = output.need(remaining);
        writeBody(request,buffer);
    }

    @Override
    public void encode( ForwarderClientState clientCache, SequenceNumberQueueEntry queueEntry, XEncodeBuffer encoder ) {
        ChangeKeyboardMappingRequestEnvelope.encode( request, clientCache, queueEntry, encoder );
    }
}
