/*
 * Blob packet whose payload is a start time in seconds, stored little-endian as one or two 32-bit
 * words. It converts the value to milliseconds and prints it alongside a readable GMT date.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BlobStartTimePacket extends BlobPacket {

    public final long startTime;

    public BlobStartTimePacket(IPacketHeader header, int dataLength, byte[] rawData) {
        super(header, (short) BlobPacketType.StartTime.ordinal(), dataLength, rawData);

        XByteBuffer buffer = new XByteBuffer(ByteBuffer.wrap(rawData));
        // Set explicitly so the payload is read as little-endian whatever the buffer's default
        // order is.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        long low = buffer.getCARD32();
        // Only an 8-byte payload supplies a high word; with any other length the high word is 0
        // and the value comes from the low word alone.
        long high = (dataLength == 8) ? buffer.getCARD32() : 0;

        // For example, low = 16 and high = 1 give 4294967312 (2^32 + 16).
        startTime = (high << 32) | low;
    }

    /**
     * Takes an already-decoded start time instead of reading it from the bytes.
     */
    private BlobStartTimePacket(IPacketHeader header, int dataLength, byte[] rawData, long startTime) {
        super(header, (short) BlobPacketType.StartTime.ordinal(), dataLength, rawData);
        this.startTime = startTime;
    }

    public long getStartTimeMillis() {
        return TimestampPacket.secondsToMillis(startTime);
    }

    @Override
    protected void debugData(ProtocolDebugBuilder builder) {
        String interpreted = TimestampPacket.convertGMTMillisToString(getStartTimeMillis());
        builder.description("start-time-secs", String.format("%d (%s)", startTime, interpreted));
    }
}
