/*
 * Reads and prints the fixed header at the start of Motif drag property data. buildBuffer wraps
 * the bytes in the byte order named by their first byte. build then reads the four header fields
 * from that buffer, and MotifDragAtoms goes on reading elements from the same buffer.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MotifDragHeader {


    public static XByteBuffer buildBuffer( byte[] data ) {
        // Empty data yields 0, which getByteOrderObject rejects, so an empty array ends in the
        // exception below.
        int tempByteOrder = data.length > 0 ? 0xFF & data[0] : 0x00;
        ByteOrder order = getByteOrderObject(tempByteOrder);  // ('l')ittle, ('B')ig, MSB
        if (order == null) {
            throw new IllegalArgumentException("Invalid byte order: "+tempByteOrder);
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(order);
        return new XByteBuffer(byteBuffer);
    }

    /**
     * Returns null for anything other than 'l' or 'B', leaving the caller to decide between
     * throwing and printing the raw number.
     */
    public static ByteOrder getByteOrderObject(int tempByteOrder) {
        ByteOrder order;
        if ( tempByteOrder == 'l') {
            order = ByteOrder.LITTLE_ENDIAN;
        } else if ( tempByteOrder == 'B'){
            order = ByteOrder.BIG_ENDIAN;
        } else {
            order = null;
        }
        return order;
    }

    public static MotifDragHeader build(XByteBuffer xByteBuffer) {
        // The first byte is read again as the byte-order field, made unsigned by the 0xFF mask. An
        // 8-bit version, a 16-bit element count and a 32-bit total size follow.
        return new MotifDragHeader(
                0xFF & xByteBuffer.get(),
                xByteBuffer.getCARD8(), xByteBuffer.getCARD16(), xByteBuffer.getCARD32asInt());
    }



    public MotifDragHeader(int byteOrder, int protocolVersion, int nElements, int totalSize) {
        this.byteOrder = byteOrder;
        this.protocolVersion = protocolVersion;
        this.nElements = nElements;
        this.totalSize = totalSize;
    }


    public void debug(ProtocolDebugBuilder builder, String label) {
        ByteOrder order = getByteOrderObject(byteOrder);
        if ( order == null)
            builder.decimal("byte order", byteOrder);
        else
            builder.description("byte order", order.toString());
        builder.decimal("protocol version", protocolVersion);
        builder.decimal(label, nElements);
        builder.decimal("total bytes", totalSize);
    }

    public final int byteOrder;
    public final int protocolVersion;
    public final int nElements;
    public final int totalSize;

}
