/*
 * Converts the reply to a GetProperty request between three forms: raw X wire bytes
 * (readBody/writeBody), the compressed stream exchanged by the forwarder (decode/encode), and a
 * RawGetPropertyReply held by this envelope. The static factory lets a registry find this type by
 * OpCode.GET_PROPERTY and send each form to the matching static method. The property value is a
 * byte[], short[] or int[] chosen by protoFormat 8, 16 or 32. Every path switches on that value,
 * so the array type must always match the format. encode and decode share the per-client caches in
 * clientCache.responseCache, so both must handle the fields in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetPropertyReply;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.Serializable;

public final class GetPropertyReplyEnvelope
extends XReplyEnvelope<RawGetPropertyReply>
{
    /**
     * Registry hook for this reply type: the major opcode selects it, the minor opcode is null,
     * and each method forwards to the static method of the same name.
     */
    public static final IReplyFactory<RawGetPropertyReply> factory = new IReplyFactory<RawGetPropertyReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_PROPERTY;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return null;
        }
        
        @Override
        public GetPropertyReplyEnvelope create(int serverIndex, RawGetPropertyReply reply) {
            return new GetPropertyReplyEnvelope(reply, serverIndex);
        }
        
        @Override
        public GetPropertyReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GetPropertyReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, length, buffer);
        }
        
        @Override
        public GetPropertyReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GetPropertyReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };
    
    /**
     * Returns the whole reply length in bytes, starting from the 32-byte fixed part. Format 8 adds
     * one byte per unit and format 16 adds two, each followed by XByteBuffer.pad of that count.
     * Format 32 adds four bytes per unit with no pad, since that is already a multiple of four.
     * For example, a 5-element short[] adds 10 bytes plus pad(10). Null data or any other format
     * leaves the size at 32.
     */
    public static int getSize(RawGetPropertyReply reply) {
        int size = 32;
        if (reply.data != null) {
            switch (reply.protoFormat) {
                case 8:
                    size += ((byte[])reply.data).length;
                    size += XByteBuffer.pad(((byte[])reply.data).length);
                    break;
                case 16:
                    size += 2*((short[])reply.data).length;
                    size += XByteBuffer.pad(2*((short[])reply.data).length);
                    break;
                case 32:
                    size += 4*((int[])reply.data).length;
                    break;
            }
        }
        
        return size;
    }
    
    public static GetPropertyReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int protoFormat, RawATOM protoType, int bytesAfter, int unitsSent, Serializable data) {
        RawGetPropertyReply reply = new RawGetPropertyReply(clientIndex, sequenceNumber, protoFormat, protoType, bytesAfter, unitsSent, data);
        return new GetPropertyReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * Reads the 24 body bytes after the 8-byte header (atom, bytesAfter, unitsSent and 12 pad
     * bytes), then the value list. The format comes from the header's detail byte, masked to
     * 0..255 so a high byte is not sign-extended.
     */
    public static GetPropertyReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
        int protoFormat = detail & 0xFF;
        int value = buffer.getCARD32asInt();
        RawATOM protoType = new RawATOM(value);
        int bytesAfter = buffer.getCARD32asInt();
        int unitsSent = buffer.getCARD32asInt();
        buffer.skipPAD8(12);
        // unitsSent is checked against the declared reply length before any array is allocated.
        // The length counts 4-byte words, read as unsigned. Example: format 16 with length 3
        // allows 12 bytes, so unitsSent 6 (12 bytes) passes and unitsSent 7 (14 bytes) throws.
        if (protoFormat == 8 || protoFormat == 16 || protoFormat == 32) {
            // The product is taken in long so that a large unitsSent cannot overflow int. A CARD32
            // above 2^31 arrives as a negative int and is rejected by the next check.
            long dataBytes = (long) unitsSent * (protoFormat / 8);
            if (unitsSent < 0 || dataBytes > (length & 0xFFFFFFFFL) * 4) {
                throw new IllegalArgumentException("GetProperty reply data exceeds reply length: " + unitsSent);
            }
        }
        Serializable data;
        switch (protoFormat) {
            case 8:         data = new byte[unitsSent];
                            buffer.getLISTofCARD8asByte((byte[])data, true);
                            break;
            case 16:        data = new short[unitsSent];
                            buffer.getLISTofCARD16asShort((short[])data, true);
                            break;
            case 32:        data = new int[unitsSent];
                            buffer.getLISTofCARD32asInt((int[])data);
                            break;
            // Any other format keeps data null and reads no value bytes.
            default:        data = null;
                            break;
        }
        
        RawGetPropertyReply reply = new RawGetPropertyReply(clientIndex, sequenceNumber, protoFormat, protoType, bytesAfter, unitsSent, data);
        return new GetPropertyReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * Writes fields in the same order readBody reads them. protoFormat is not written here,
     * because readBody takes it from the header's detail byte.
     */
    public static void writeBody(RawGetPropertyReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.protoType.value);
        buffer.putCARD32asInt(response.bytesAfter);
        buffer.putCARD32asInt(response.unitsSent);
        buffer.putPAD8(12);
        // With null data only the fixed fields are written, which matches the 32 bytes getSize
        // returns in that case.
        if (response.data != null) {
            switch (response.protoFormat) {
                case 8:         buffer.putLISTofCARD8asByte((byte[])response.data, true);
                                break;
                case 16:        buffer.putLISTofCARD16asShort((short[])response.data, true);
                                break;
                case 32:        buffer.putLISTofCARD32asInt((int[])response.data);
                                break;
            }
        }
    }
    
    /**
     * Reads format, type, bytesAfter, unitsSent and then the list, using the same cache keys and
     * bit widths as encode. The client index and sequence number come from the caches, not from
     * the stream. The 12 pad bytes are never transmitted.
     */
    public static GetPropertyReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int protoFormat = buffer.decodeCARD8asInt(clientCache.responseCache.getByteCache("RawGetPropertyReply.protoFormat", 8), 8);
        int value = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawGetPropertyReply.protoType.value", 0, 7), 32, 7);
        RawATOM protoType = new RawATOM(value);
        int bytesAfter = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawGetPropertyReply.bytesAfter", 0, 9), 32, 9);
        int unitsSent = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawGetPropertyReply.unitsSent", 0, 9), 32, 9);
        
        Serializable data;
        switch (protoFormat) {
            // Format 8 values go through the shared getPropertyTextCompressor, which encode uses
            // too, so both ends keep the same compressor state.
            case 8:         data = buffer.decodeLISTofCARD8asByte(unitsSent, clientCache.responseCache.getPropertyTextCompressor);
                            break;
            case 16:        data = buffer.decodeLISTofCARD16asShort(unitsSent);
                            break;
            case 32:        data = buffer.decodeLISTofCARD32asInt(unitsSent);
                            break;
            default:        data = null;
                            break;
        }
        
        RawGetPropertyReply reply = new RawGetPropertyReply(clientCache.index, requestCache.sequenceNumber, protoFormat, protoType, bytesAfter, unitsSent, data);
        return new GetPropertyReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * Mirror of decode. Changing a cache key, bit width or field order here without changing
     * decode the same way would desynchronise the stream.
     */
    public static void encode(RawGetPropertyReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asInt(response.protoFormat, clientCache.responseCache.getByteCache("RawGetPropertyReply.protoFormat", 8), 8);
        buffer.encodeCARD32asInt(response.protoType.value, clientCache.responseCache.getIntCache("RawGetPropertyReply.protoType.value", 0, 7), 32, 7);
        buffer.encodeCARD32asInt(response.bytesAfter, clientCache.responseCache.getIntCache("RawGetPropertyReply.bytesAfter", 0, 9), 32, 9);
        buffer.encodeCARD32asInt(response.unitsSent, clientCache.responseCache.getIntCache("RawGetPropertyReply.unitsSent", 0, 9), 32, 9);
        
        if (response.data != null) {
            switch (response.protoFormat) {
                case 8:         buffer.encodeLISTofCARD8asByte((byte[])response.data, clientCache.responseCache.getPropertyTextCompressor);
                                break;
                case 16:        buffer.encodeLISTofCARD16asShort((short[])response.data);
                                break;
                case 32:        buffer.encodeLISTofCARD32asInt((int[])response.data);
                                break;
            }
        }
    }
    

    public GetPropertyReplyEnvelope(RawGetPropertyReply reply, int serverIndex) {
        super(reply, serverIndex);
    }
    
    @Override
    public int getSize() {
        return getSize(this.response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // getSize counts the full reply. The 8 header bytes are excluded here, leaving 24 fixed
        // body bytes plus the data.
        XByteBuffer buffer = output.need(getSize() - 8);
        writeBody(this.response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(this.response, requestCache, clientCache, buffer);
    }
}
