/*
 * Blob packet whose payload is a window-message record: three 64-bit values followed by three
 * 32-bit values, read in that order into an immutable WindowsMessageData holder. debugData
 * replaces the raw-byte dump with the decoded fields. It prints handle, parameters and wid in hex,
 * and time and message in decimal.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.nio.ByteBuffer;

public class BlobWMInfoPacket extends BlobPacket {

    public final WindowsMessageData wmData;

    public BlobWMInfoPacket(IPacketHeader header, int dataLength, byte[] rawData) {
        super(header, (short) BlobPacketType.WindowsMessageInfo.ordinal(), dataLength, rawData);

        // Unlike the start-time blob, no byte order is set here, so the buffer's own default order
        // applies.
        XByteBuffer buffer = new XByteBuffer(ByteBuffer.wrap(rawData));
        // Reads must follow the payload layout exactly; together they consume 8+8+8+4+4+4 = 36
        // bytes.
        long hWnd = buffer.getINT64();
        long wParam = buffer.getINT64();
        long lParam = buffer.getINT64();
        long time = buffer.getCARD32();
        long message = buffer.getCARD32();
        long wid = buffer.getCARD32();

        wmData = new WindowsMessageData(hWnd, wParam, lParam, time, message, wid);
    }

    private BlobWMInfoPacket(IPacketHeader header, int dataLength, byte[] rawData, WindowsMessageData wmData) {
        super(header, (short) BlobPacketType.WindowsMessageInfo.ordinal(), dataLength, rawData);
        this.wmData = wmData;
    }

    @Override
    protected void debugData(ProtocolDebugBuilder builder) {
        wmData.debug(builder);
    }

    /**
     * Plain holder for the six decoded values, printed by debug.
     */
    private static class WindowsMessageData {
        protected final long hwnd;
        protected final long wParam;
        protected final long lParam;
        protected final long time;
        protected final long message;
        protected final long wid;

        private WindowsMessageData(long hwnd, long wParam, long lParam, long time, long message, long wid) {
            this.hwnd = hwnd;
            this.wParam = wParam;
            this.lParam = lParam;
            this.time = time;
            this.message = message;
            this.wid = wid;
        }

        protected void debug(ProtocolDebugBuilder builder) {
            builder.hexLong("hwnd", hwnd);
            builder.hexLong("wParam", wParam);
            builder.hexLong("lParam", lParam);
            // Narrowing to int keeps all 32 bits but shows values at or above 2^31 as negative
            // numbers.
            builder.decimal("time", (int) time);
            builder.decimal("message", (int) message);
            builder.hexInt("wid", (int) wid);
        }
    }

}
