/*
 * Converts the reply to a GetSelectionOwner request between raw wire bytes, the forwarder's
 * compressed stream, and a RawGetSelectionOwnerReply holding the owner window. The static factory
 * registers the type under OpCode.GET_SELECTION_OWNER and forwards to the static methods. The
 * compressed form writes a one-bit flag before the window id, so decode must read that flag before
 * the id.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetSelectionOwnerReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetSelectionOwnerReplyEnvelope
extends XReplyEnvelope<RawGetSelectionOwnerReply>
{
    public static final IReplyFactory<RawGetSelectionOwnerReply> factory = new IReplyFactory<RawGetSelectionOwnerReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_SELECTION_OWNER;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return null;
        }
        
        @Override
        public GetSelectionOwnerReplyEnvelope create(int serverIndex, RawGetSelectionOwnerReply reply) {
            return new GetSelectionOwnerReplyEnvelope(reply, serverIndex);
        }
        
        @Override
        public GetSelectionOwnerReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            // The detail byte and length are ignored, because the body is a fixed 24 bytes.
            return GetSelectionOwnerReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public GetSelectionOwnerReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GetSelectionOwnerReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };
    
    public static GetSelectionOwnerReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawWINDOW owner) {
        RawGetSelectionOwnerReply reply = new RawGetSelectionOwnerReply(clientIndex, sequenceNumber, owner);
        return new GetSelectionOwnerReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * Body layout: a 4-byte window id followed by 20 pad bytes.
     */
    public static GetSelectionOwnerReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
        int xid = buffer.getCARD32asInt();
        RawWINDOW owner = new RawWINDOW(xid);
        buffer.skipPAD8(20);
        
        RawGetSelectionOwnerReply reply = new RawGetSelectionOwnerReply(clientIndex, sequenceNumber, owner);
        return new GetSelectionOwnerReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * Writes the owner's xid and then pads, producing the same 24 bytes readBody reads.
     */
    public static void writeBody(RawGetSelectionOwnerReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.owner.xid);
        buffer.putPAD8(20);
    }
    
    /**
     * Both branches use the shared windowCache. Only the bit count changes, based on the flag
     * encode wrote.
     */
    public static GetSelectionOwnerReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int xid;
        // A flag of 1 means at least one of the top three bits was set, so all 32 bits follow.
        // Otherwise 29 bits suffice.
        if (buffer.readLowOrderNBits(1) == 1) {
            xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        }
        RawWINDOW owner = new RawWINDOW(xid);
        RawGetSelectionOwnerReply reply = new RawGetSelectionOwnerReply(clientCache.index, requestCache.sequenceNumber, owner);
        return new GetSelectionOwnerReplyEnvelope(reply, serverIndex);
    }
    
    public static void encode(RawGetSelectionOwnerReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // 0xE0000000 masks the top three bits. Example: xid 0x00400001 has them clear, so it
        // writes flag 0 and 29 bits. Xid 0xE0000001 writes flag 1 and 32 bits.
        if ((response.owner.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.owner.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.owner.xid, clientCache.responseCache.windowCache, 29);
        }
    }
    

    public GetSelectionOwnerReplyEnvelope(RawGetSelectionOwnerReply reply, int serverIndex) {
        super(reply, serverIndex);
    }
    
    @Override
    public int getSize() {
        // Fixed size: the 8-byte header plus the 24-byte body.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Requests the 24 body bytes, the total size minus the 8 header bytes.
        XByteBuffer buffer = output.need(getSize() - 8);
        writeBody(this.response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(this.response, requestCache, clientCache, buffer);
    }
}
