/*
 * Converts a QueryTree reply (root window, parent window and a list of child windows) between its
 * X11 byte layout and the bit-packed form used between forwarders, and wraps it as a reply
 * envelope. The factory field lets generic reply handling reach the static create, readBody and
 * decode methods by opcode. readBody and writeBody handle the plain layout in the buffer's byte
 * order. encode and decode pass window ids through the client's shared window cache and the child
 * count through a named short cache. The instance methods delegate to the static ones using the
 * wrapped response.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryTreeReply;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class QueryTreeReplyEnvelope extends XReplyEnvelope<RawQueryTreeReply> {

    /**
     * Registered under major opcode QUERY_TREE with no minor opcode; readBody does not pass detail
     * on, since no field of this reply is taken from that header byte.
     */
    public static final IReplyFactory<RawQueryTreeReply> factory = new IReplyFactory<RawQueryTreeReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.QUERY_TREE;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public QueryTreeReplyEnvelope create(int serverIndex, RawQueryTreeReply reply) {
            return new QueryTreeReplyEnvelope(reply, serverIndex);
        }

        @Override
        public QueryTreeReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return QueryTreeReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public QueryTreeReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return QueryTreeReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * Total reply length in bytes: 32 for the header, fixed fields and padding, plus 4 per child
     * id, so 3 children give 32 + 12 = 44. The array length is counted here, not nChildren.
     */
    public static int getSize(RawQueryTreeReply reply) {
        int size = 32;
        size += 4 * reply.childIDList.length;
        return size;
    }

    public static QueryTreeReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawWINDOW root, RawWINDOW parent, int nChildren, RawWINDOW[] childIDList) {
        RawQueryTreeReply reply = new RawQueryTreeReply(clientIndex, sequenceNumber, root, parent, nChildren, childIDList);
        return new QueryTreeReplyEnvelope(reply, serverIndex);
    }

    /**
     * Reads what follows the first 8 bytes: root and parent ids (4 bytes each), the 16-bit child
     * count, 14 padding bytes, then one 4-byte id per child, 24 + 4n bytes in all. The count read
     * here sizes the array, so a count of 0 gives an empty list and reads no ids.
     */
    public static QueryTreeReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
    	int xid = buffer.getCARD32asInt();
        RawWINDOW root = new RawWINDOW(xid);
        xid = buffer.getCARD32asInt();
        RawWINDOW parent = new RawWINDOW(xid);
        int nChildren = buffer.getCARD16();
        buffer.skipPAD8(14);
        RawWINDOW[] childIDList = new RawWINDOW[nChildren];
        
        // From 21 children up, a single bulk get replaces the per-id reads; because the bytes are
        // then assembled by hand, this branch must apply the buffer's byte order itself.
        if(childIDList.length >= 21) {
            /* Optimization for many children: read all ids in one bulk copy */
            int index = 0;
            byte[] bytes = new byte[4 * childIDList.length];
            buffer.get(bytes);
            if(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for(int i = 0; i < childIDList.length; i++)
                {
                    // Little-endian: the first byte is least significant, so bytes 01 02 03 04
                    // give 0x04030201; masking with 0xFF stops a negative byte from sign-extending
                    // into the upper bits.
                    xid = (int)(bytes[index++] & 0xFF);
                    xid |= ((int)(bytes[index++] & 0xFF)) << 8;
                    xid |= ((int)(bytes[index++] & 0xFF)) << 16;
                    xid |= ((int)(bytes[index++] & 0xFF)) << 24;
                    childIDList[i] = new RawWINDOW(xid);
                }
            } else {
                for(int i = 0; i < childIDList.length; i++)
                {
                    // Big-endian: the first byte is most significant, so the same bytes 01 02 03
                    // 04 give 0x01020304.
                    xid = ((int)(bytes[index++] & 0xFF)) << 24;
                    xid |= ((int)(bytes[index++] & 0xFF)) << 16;
                    xid |= ((int)(bytes[index++] & 0xFF)) << 8;
                    xid |= (int)(bytes[index++] & 0xFF);
                    childIDList[i] = new RawWINDOW(xid);
                }
            }
        } else {
            for(int i = 0; i < childIDList.length; i++)
            {
                xid = buffer.getCARD32asInt();
                childIDList[i] = new RawWINDOW(xid);
            }
        }
        
        RawQueryTreeReply reply = new RawQueryTreeReply(clientIndex, sequenceNumber, root, parent, nChildren, childIDList);
        return new QueryTreeReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes the layout readBody reads, in the buffer's byte order. The count written comes from
     * nChildren while the ids come from childIDList, so the two must agree for readBody to read
     * the list back.
     */
    public static void writeBody(RawQueryTreeReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.root.xid);
        buffer.putCARD32asInt(response.parent.xid);
        buffer.putCARD16(response.nChildren);
        buffer.putPAD8(14);
        
        /* Optimization for many children: write all ids in one bulk copy */
        if(response.childIDList.length >= 21) {
            int index = 0;
            byte[] bytes = new byte[4 * response.childIDList.length];
            if(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for(int i = 0; i < response.childIDList.length; i++)
                {
                    // Least significant byte first: 0x04030201 is stored as 01 02 03 04; each
                    // (byte) cast keeps only the low 8 bits of the shifted value.
                    bytes[index++] = (byte)response.childIDList[i].xid;
                    bytes[index++] = (byte)(response.childIDList[i].xid >> 8);
                    bytes[index++] = (byte)(response.childIDList[i].xid >> 16);
                    bytes[index++] = (byte)(response.childIDList[i].xid >> 24);
                }
            } else {
                for(int i = 0; i < response.childIDList.length; i++)
                {
                    bytes[index++] = (byte)(response.childIDList[i].xid >> 24);
                    bytes[index++] = (byte)(response.childIDList[i].xid >> 16);
                    bytes[index++] = (byte)(response.childIDList[i].xid >> 8);
                    bytes[index++] = (byte)response.childIDList[i].xid;
                }
            }
            buffer.put(bytes);
        }
        else
        {
            for(int i = 0; i < response.childIDList.length; i++)
            {
                buffer.putCARD32asInt(response.childIDList[i].xid);
            }
        }
    }
    
    /**
     * Reads the packed form in the order encode writes it: root, parent, child count, then each
     * child id. Each window id is preceded by one flag bit that picks a 32-bit or a 29-bit decode
     * through the shared window cache. Client index and sequence number are not in the stream;
     * they come from clientCache and requestCache.
     */
    public static QueryTreeReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        RawWINDOW root;
        if(buffer.readLowOrderNBits(1) == 1)
            root = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32));
        else
            root = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
        RawWINDOW parent;
        if(buffer.readLowOrderNBits(1) == 1)
            parent = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32));
        else
            parent = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
        // The count goes through a short cache looked up by this field name with the arguments 0
        // and 7; encode uses the same name and arguments, so both sides reach the same cache.
        int nChildren = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawQueryTreeReply.nChildren", 0, 7), 16, 7);
        RawWINDOW[] childIDList = new RawWINDOW[nChildren];
        for(int i = 0; i < childIDList.length; i++)
        {
            if(buffer.readLowOrderNBits(1) == 1)
                childIDList[i] = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32));
            else
                childIDList[i] = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
        }
        
        RawQueryTreeReply reply = new RawQueryTreeReply(clientCache.index, requestCache.sequenceNumber, root, parent, nChildren, childIDList);
        return new QueryTreeReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes root, parent, child count and then each child id; requestCache is not read. Each
     * window id gets a flag bit: 0 when its top three bits are clear and 29 bits hold it,
     * otherwise 1 with a full 32-bit encode.
     */
    public static void encode(RawQueryTreeReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // 0xE0000000 masks bits 29 to 31: 0x00400001 has them clear and goes out as flag 0 with 29
        // bits, while 0x20000000 sets bit 29 and takes flag 1 with 32 bits.
        if((response.root.xid & 0xE0000000) != 0)
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 29);
        }
        if((response.parent.xid & 0xE0000000) != 0)
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.parent.xid, clientCache.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.parent.xid, clientCache.responseCache.windowCache, 29);
        }
        buffer.encodeCARD16(response.nChildren, clientCache.responseCache.getShortCache("RawQueryTreeReply.nChildren", 0, 7), 16, 7);
        for(int i = 0; i < response.childIDList.length; i++)
        {
            if((response.childIDList[i].xid & 0xE0000000) != 0)
            {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(response.childIDList[i].xid, clientCache.responseCache.windowCache, 32);
            }
            else
            {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(response.childIDList[i].xid, clientCache.responseCache.windowCache, 29);
            }
        }
    }

    public QueryTreeReplyEnvelope(RawQueryTreeReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves getSize() minus 8 bytes, which is exactly what the static writeBody emits: 24
        // fixed bytes plus 4 per child.
        XByteBuffer buffer = output.need(getSize() - 8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
