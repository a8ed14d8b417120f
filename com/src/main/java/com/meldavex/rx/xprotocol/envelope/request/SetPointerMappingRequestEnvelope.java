/*
 * Moves a SetPointerMapping request between raw X bytes, the forwarder's compressed stream and
 * replay. On the wire, the map length rides in the header's detail byte, and the body is the map
 * bytes followed by padding, so getSize adds XByteBuffer.pad of the length. In compressed form,
 * encode sends the request length in 4-byte units ahead of the map length, and decode reads that
 * value back before the rest. The request is marked synchronous in the factory and on each
 * envelope.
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
import com.meldavex.rx.xserver.clientconnector.request.RawSetPointerMappingRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * An X protocol envelope representing a request message.
 */
public final class SetPointerMappingRequestEnvelope extends XRequestEnvelope<RawSetPointerMappingRequest> {

    /**
     * Factory for this opcode. It reports a sequence number, no minor opcode, and synchronous
     * handling.
     */
    public static final IRequestFactory<RawSetPointerMappingRequest> factory = new IRequestFactory<RawSetPointerMappingRequest> () {

        public OpCode getMajorOpCode() {
            return OpCode.SET_POINTER_MAPPING;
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
        
        public SetPointerMappingRequestEnvelope create(RawSetPointerMappingRequest request) {
            return new SetPointerMappingRequestEnvelope(request);
        }

        public SetPointerMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int length, XByteBuffer buffer) throws ErrorException {
            return SetPointerMappingRequestEnvelope.readBody(clientIndex, sequenceNumber, data, length, buffer);
        }

        public SetPointerMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer xcompressor) {
            return SetPointerMappingRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, xcompressor);
        }

        // Nothing in the map is translated. The map length and bytes are copied, and the client
        // index and sequence number come from the translator.
        public RawSetPointerMappingRequest translate(RawSetPointerMappingRequest request, ITranslator translator) {
            return new RawSetPointerMappingRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.lengthOfMap, request.map);
        }
    };

    /**
     * Header, one byte per map entry, then the padding that XByteBuffer.pad reports for that
     * count. encode shifts this sum right by 2 to get a length in 4-byte units, so any remainder
     * below 4 would be dropped there.
     */
    public static int getSize(RawSetPointerMappingRequest request) {
        int size = 4;

        size += request.map.length;

        size += XByteBuffer.pad(request.map.length);

        return size;
    }

    public static SetPointerMappingRequestEnvelope create(
        int clientIndex,
        long sequenceNumber,
        int lengthOfMap,
        byte[] map)
    {
        RawSetPointerMappingRequest request = new RawSetPointerMappingRequest(
            clientIndex,
            sequenceNumber,
            lengthOfMap,
            map);

        return new SetPointerMappingRequestEnvelope(request);
    }

    /**
     * The detail byte is masked to 0..255 and sets the array size, so a detail byte of 5 reads a
     * 5-byte map. getLISTofINT8 fills the array in place.
     */
    public static SetPointerMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int length, XByteBuffer buffer) throws ErrorException {
        // lengthOfMap travels in the header's detail byte
        int lengthOfMap = (data & 0x000000FF);
        
        byte[] map = new byte[lengthOfMap];

        buffer.getLISTofINT8(map, true);
    

        RawSetPointerMappingRequest request = new RawSetPointerMappingRequest(
            clientIndex,
            sequenceNumber,
            lengthOfMap,
            map);

        return new SetPointerMappingRequestEnvelope(request);
    }

    public static void writeBody(RawSetPointerMappingRequest request, XByteBuffer buffer) {
        // Passes the same true flag that readBody passes, so the written layout matches what
        // readBody reads.
        buffer.putLISTofINT8(request.map, true);
    

    }

    public static SetPointerMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestMetadataCache, ForwarderClientState clientState, XDecodeBuffer buffer) {
        // The value is not kept, but it has to be read so the stream lines up with encode, which
        // writes a length before the map length.
        buffer.decodeLength();
        int lengthOfMap = buffer.decodeCARD8asInt();

        // The map length read just above fixes how many bytes follow.
        byte[] map = buffer.decodeLISTofINT8(lengthOfMap);
        
        RawSetPointerMappingRequest request = new RawSetPointerMappingRequest(
            clientState.index,
            sequenceNumber,
            lengthOfMap,
            map);
        
        return new SetPointerMappingRequestEnvelope(request);
    }

    public static void encode(RawSetPointerMappingRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry requestMetadataCache, XEncodeBuffer buffer) {
        // Size in 4-byte units: a 12-byte request is sent as 3.
        int length = (SetPointerMappingRequestEnvelope.getSize(request)) >> 2;
        buffer.encodeLength(length);
        // After the length, the order matches decode: map length, then the map bytes.
        buffer.encodeCARD8asInt(request.lengthOfMap);

        buffer.encodeLISTofINT8(request.map);
    }
    public SetPointerMappingRequestEnvelope(RawSetPointerMappingRequest request) {
        super(request);
    }
    
    /**
     * Gives the same answer as the factory's isSynchronous, for callers that hold an envelope.
     */
    public boolean isSynchronous() {
        return true;
    }

    public int getSize() {
        return SetPointerMappingRequestEnvelope.getSize(request);
    }
    
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Body only, with the 4-byte header excluded: a 12-byte request asks for 8 bytes.
        int size = getSize() - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }
    
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestMetadataCache, XEncodeBuffer buffer) {
        SetPointerMappingRequestEnvelope.encode(request, clientState, requestMetadataCache, buffer);
    }
}
