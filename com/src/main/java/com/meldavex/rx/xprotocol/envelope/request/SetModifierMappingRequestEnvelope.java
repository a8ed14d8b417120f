/*
 * Moves a SetModifierMapping request between raw X bytes, the forwarder's compressed stream and
 * replay. The number of keycodes per modifier travels outside the table: in the header's detail
 * byte on the wire, and as a leading byte in compressed form. The table holds eight rows of that
 * many keycodes, so both read paths size it as 8 times the count. The request is marked
 * synchronous both in its factory and on each envelope instance.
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
import com.meldavex.rx.xserver.clientconnector.request.RawSetModifierMappingRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * An X protocol envelope representing a request message.
 */
public final class SetModifierMappingRequestEnvelope extends XRequestEnvelope<RawSetModifierMappingRequest> {

    /**
     * Factory for this opcode. It reports a sequence number, no minor opcode, and synchronous
     * handling.
     */
    public static final IRequestFactory<RawSetModifierMappingRequest> factory = new IRequestFactory<RawSetModifierMappingRequest> () {

        public OpCode getMajorOpCode() {
            return OpCode.SET_MODIFIER_MAPPING;
        }
        
        public Enum getMinorOpCode() {
            return null;
        }
        public boolean hasSequenceNumber() {
            return true;
        }
        
        public boolean isSynchronous() {
            return true;
        }
        
        public SetModifierMappingRequestEnvelope create(RawSetModifierMappingRequest request) {
            return new SetModifierMappingRequestEnvelope(request);
        }

        public SetModifierMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int length, XByteBuffer buffer) throws ErrorException {
            return SetModifierMappingRequestEnvelope.readBody(clientIndex, sequenceNumber, data, length, buffer);
        }

        public SetModifierMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer xcompressor) {
            return SetModifierMappingRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, xcompressor);
        }

        // Copies the count and the keycode table unchanged, re-stamped with the translator's
        // client index and sequence number. Nothing in the table is mapped.
        public RawSetModifierMappingRequest translate(RawSetModifierMappingRequest request, ITranslator translator) {
            return new RawSetModifierMappingRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.keycodesPerModifier, request.values);
        }
    };

    /**
     * Header plus one byte per keycode. A table built by readBody or decode has 8*k entries, a
     * multiple of 4, so no padding term appears. For example, k = 3 gives 4 + 24 = 28.
     */
    public static int getSize(RawSetModifierMappingRequest request) {
        int size = 4;

        size += request.values.length;

        return size;
    }

    public static SetModifierMappingRequestEnvelope create(
        int clientIndex,
        long sequenceNumber,
        int keycodesPerModifier,
        int[] values)
    {
        RawSetModifierMappingRequest request = new RawSetModifierMappingRequest(
            clientIndex,
            sequenceNumber,
            keycodesPerModifier,
            values);

        return new SetModifierMappingRequestEnvelope(request);
    }

    /**
     * The detail byte is masked to 0..255 and sets the table size. A detail byte of 2 yields a
     * 16-entry table, and the largest value, 255, asks for 2040 entries.
     */
    public static SetModifierMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int length, XByteBuffer buffer) throws ErrorException {
        // keycodesPerModifier travels in the header's detail byte
        int keycodesPerModifier = (data & 0x000000FF);
        
        // one row of keycodes for each of the eight modifiers
        int[] values = new int[8 * keycodesPerModifier];

        // Fills the preallocated array, so the number of bytes consumed comes from the array
        // length set just above.
        buffer.getLISTofCARD8asInt(values);
    

        RawSetModifierMappingRequest request = new RawSetModifierMappingRequest(
            clientIndex,
            sequenceNumber,
            keycodesPerModifier,
            values);

        return new SetModifierMappingRequestEnvelope(request);
    }

    public static void writeBody(RawSetModifierMappingRequest request, XByteBuffer buffer) {
        // Only the table is written. keycodesPerModifier goes in the header's detail byte, which
        // this method does not write.
        buffer.putLISTofCARD8asInt(request.values);
    

    }

    public static SetModifierMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestMetadataCache, ForwarderClientState clientState, XDecodeBuffer buffer) {
        // The count comes first because decode needs it to know how many keycodes follow; encode
        // writes it first for the same reason.
        int keycodesPerModifier = buffer.decodeCARD8asInt();

        int[] values = buffer.decodeLISTofCARD8asInt(8 * keycodesPerModifier);
        
        RawSetModifierMappingRequest request = new RawSetModifierMappingRequest(
            clientState.index,
            sequenceNumber,
            keycodesPerModifier,
            values);
        
        return new SetModifierMappingRequestEnvelope(request);
    }

    public static void encode(RawSetModifierMappingRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry requestMetadataCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asInt(request.keycodesPerModifier);

        // Must follow the count, matching the order decode reads.
        buffer.encodeLISTofCARD8asInt(request.values);
    }
    public SetModifierMappingRequestEnvelope(RawSetModifierMappingRequest request) {
        super(request);
    }
    
    /**
     * Gives the same answer as the factory's isSynchronous, for callers that hold an envelope
     * rather than the factory.
     */
    public boolean isSynchronous() {
        return true;
    }

    public int getSize() {
        return SetModifierMappingRequestEnvelope.getSize(request);
    }
    
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Body only, with the 4-byte header excluded: k = 3 asks for 24 bytes.
        int size = getSize() - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }
    
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestMetadataCache, XEncodeBuffer buffer) {
        SetModifierMappingRequestEnvelope.encode(request, clientState, requestMetadataCache, buffer);
    }
}
