/*
 * Converts the reply to a GetScreenSaver request between raw wire bytes, the forwarder's
 * compressed stream, and a RawGetScreenSaverReply held by this envelope. The static factory
 * registers the type under OpCode.GET_SCREEN_SAVER and forwards to the static methods. The reply
 * always has a fixed size. encode and decode must use the same caches and field order.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawGetScreenSaverReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetScreenSaverReplyEnvelope
extends XReplyEnvelope<RawGetScreenSaverReply>
{
    public static final IReplyFactory<RawGetScreenSaverReply> factory = new IReplyFactory<RawGetScreenSaverReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_SCREEN_SAVER;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return null;
        }
        
        @Override
        public GetScreenSaverReplyEnvelope create(int serverIndex, RawGetScreenSaverReply reply) {
            return new GetScreenSaverReplyEnvelope(reply, serverIndex);
        }
        
        @Override
        public GetScreenSaverReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            // The detail byte and length are not used, because this reply's body layout is fixed.
            return GetScreenSaverReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public GetScreenSaverReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GetScreenSaverReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };
    
    public static GetScreenSaverReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int timeout, int interval, int blanking, int exposures) {
        RawGetScreenSaverReply reply = new RawGetScreenSaverReply(clientIndex, sequenceNumber, timeout, interval, blanking, exposures);
        return new GetScreenSaverReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * Body layout after the 8-byte header: timeout (2), interval (2), blanking (1), exposures (1)
     * and 18 pad bytes, 24 bytes in all.
     */
    public static GetScreenSaverReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
        int timeout = buffer.getCARD16();
        int interval = buffer.getCARD16();
        int blanking = buffer.getCARD8asInt();
        int exposures = buffer.getCARD8asInt();
        buffer.skipPAD8(18);
        
        RawGetScreenSaverReply reply = new RawGetScreenSaverReply(clientIndex, sequenceNumber, timeout, interval, blanking, exposures);
        return new GetScreenSaverReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * Writes the fields in readBody's order and pads to the same 24 bytes.
     */
    public static void writeBody(RawGetScreenSaverReply response, XByteBuffer buffer) {
        buffer.putCARD16(response.timeout);
        buffer.putCARD16(response.interval);
        buffer.putCARD8asInt(response.blanking);
        buffer.putCARD8asInt(response.exposures);
        buffer.putPAD8(18);
    }
    
    /**
     * timeout and interval each use their own short cache keyed by name, with 16-bit values and 8
     * as the cache parameter. blanking and exposures are coded as XBoolean enum values. The pad
     * bytes are never sent, and the client index and sequence number come from the caches.
     */
    public static GetScreenSaverReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int timeout = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawGetScreenSaverReply.timeout", 0, 8), 16, 8);
        int interval = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawGetScreenSaverReply.interval", 0, 8), 16, 8);
        // decodeENUMasInt with XBoolean must pair with encodeENUMasInt on the same class in
        // encode, or the two ends read different bit counts.
        int blanking = buffer.decodeENUMasInt(XBoolean.class);
        int exposures = buffer.decodeENUMasInt(XBoolean.class);
        
        RawGetScreenSaverReply reply = new RawGetScreenSaverReply(clientCache.index, requestCache.sequenceNumber, timeout, interval, blanking, exposures);
        return new GetScreenSaverReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * Mirror of decode in the same field order. Any change here must also be made in decode.
     */
    public static void encode(RawGetScreenSaverReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD16(response.timeout, clientCache.responseCache.getShortCache("RawGetScreenSaverReply.timeout", 0, 8), 16, 8);
        buffer.encodeCARD16(response.interval, clientCache.responseCache.getShortCache("RawGetScreenSaverReply.interval", 0, 8), 16, 8);
        buffer.encodeENUMasInt(response.blanking, XBoolean.class);
        buffer.encodeENUMasInt(response.exposures, XBoolean.class);
    }
    

    public GetScreenSaverReplyEnvelope(RawGetScreenSaverReply reply, int serverIndex) {
        super(reply, serverIndex);
    }
    
    @Override
    public int getSize() {
        // Always 32: the 8-byte header plus the 24-byte body.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Requests the 24 body bytes, the total size minus the 8-byte header.
        XByteBuffer buffer = output.need(getSize() - 8);
        writeBody(this.response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(this.response, requestCache, clientCache, buffer);
    }
}
