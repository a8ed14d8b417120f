/*
 * Blob packet whose payload is a time-zone name; the constructor decodes the whole byte array into
 * a string, and debugData prints it in place of the raw bytes.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class BlobTimeZonePacket extends BlobPacket {

    public final String timeZone;

    public BlobTimeZonePacket(IPacketHeader header, int dataLength, byte[] rawData) {
        // new String decodes the whole array with the platform default charset, not only the first
        // dataLength bytes.
        this(header, dataLength, rawData, new String(rawData));
    }

    private BlobTimeZonePacket(IPacketHeader header, int dataLength, byte[] rawData, String timeZone) {
        super(header, (short) BlobPacketType.TimeZone.ordinal(), dataLength, rawData);
        this.timeZone = timeZone;
    }

    @Override
    protected void debugData(ProtocolDebugBuilder builder) {
        builder.description("time-zone", timeZone);
    }
}
