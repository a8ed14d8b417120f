/*
 * Reads a trace file back in two passes through one TraceFileOpener. A MetadataReader scan yields
 * the TraceFileMetadata that ScanReader3.init needs, so the passes cannot be swapped. During the
 * second scan, the callback adds each BasePacket to packets and wraps it in a FastPacketModel, and
 * the resulting array becomes packetModels. Each reader and the opener are closed by the time the
 * constructor returns, so the assertion and filter methods work only on these in-memory results.
 */
package com.meldavex.rx.replay;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.TraceFileOpener;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EventPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.protocol.InvalidEvent;
import com.meldavex.rx.replay.aversion2.tracefile.packet.protocol.InvalidRequest;
import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.aversion3.model.ReadOnlyPacketList;
import com.meldavex.rx.replay.aversion3.model.packetmodel.FastPacketModel;
import com.meldavex.rx.replay.aversion3.tracefile.TraceFileMetadata;
import com.meldavex.rx.replay.aversion3.tracefile.reader.MetadataReader;
import com.meldavex.rx.replay.aversion3.tracefile.reader.MetadataReaderFactory;
import com.meldavex.rx.replay.aversion3.tracefile.reader.ScanReader3;
import com.meldavex.rx.replay.aversion3.tracefile.reader.ScanReaderFactory3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A trace file read back as Replay opens one (OpenTraceFileWorker): its metadata, then every
 * packet through the scan reader, with the packet models that Replay plays.
 */
final class RecordedTrace {
    final TraceFileMetadata metadata;
    /**
     * Filled by the scan callback, in the order the scan reader delivers packets.
     */
    final List<BasePacket> packets = new ArrayList<>();
    final ReadOnlyPacketList packetModels;

    RecordedTrace(final File file) throws RXException {
        final String path = file.getAbsolutePath();
        final TraceFileOpener opener = new TraceFileOpener(new ReentrantLock());
        try {
            final MetadataReader metadataReader = (MetadataReader) opener.open(path, new MetadataReaderFactory());
            try {
                metadataReader.scan();
                metadata = metadataReader.getMetadata();
            } finally {
                // The metadata reader is closed before the scan reader is opened, even when scan
                // throws.
                metadataReader.close();
            }
            final ScanReader3 scanReader = (ScanReader3) opener.open(path, new ScanReaderFactory3());
            try {
                // The callback passes the index the scan reader assigns straight on to the model,
                // and also records the raw packet for the checks below.
                scanReader.init(metadata, (traceMetadata, packet, index) -> {
                    packets.add(packet);
                    return new FastPacketModel(traceMetadata, packet, index);
                });
                scanReader.scan();
                packetModels = new ReadOnlyPacketList(scanReader.getPacketModelArray());
            } finally {
                scanReader.close();
            }
        } finally {
            // The opener is closed last, after both readers, on every path.
            opener.close();
        }
    }

    /**
     * The trace was written in this build's protocol, with microsecond times on one base that
     * spans no more than the recording, and every request and event in it is read as what it is.
     */
    void assertReadAsRecorded(final long recordingNanos) {
        // The newest protocol is taken as the last constant in the enum's declaration order.
        final TraceProtocolVersion[] versions = TraceProtocolVersion.values();
        assertEquals(versions[versions.length - 1], metadata.protocolVersion, "protocol of the trace");
        assertTrue(metadata.isMicrosecondTiming, "microsecond timing");
        // totalTime is in microseconds and is compared with the recording converted down; for
        // example, a 2,345,678 ns recording allows 0 to 2345 us.
        assertTrue(metadata.totalTime >= 0 && metadata.totalTime <= TimeUnit.NANOSECONDS.toMicros(recordingNanos),
                "trace duration " + metadata.totalTime + " us within the recording's " + recordingNanos / 1000 + " us");
        // Every packet counted in the metadata must have reached the callback.
        assertEquals(metadata.packetCount, packets.size(), "packets scanned");
        for (BasePacket packet : packets) {
            if (packet instanceof RequestPacket) {
                // Packets that are neither requests nor events pass without a check.
                assertFalse(((RequestPacket) packet).request instanceof InvalidRequest, "unreadable request at " + packet.header.getByteOffset());
            } else if (packet instanceof EventPacket) {
                assertFalse(((EventPacket) packet).event instanceof InvalidEvent, "unreadable event at " + packet.header.getByteOffset());
            }
        }
    }

    /**
     * The compiler cannot check the cast to T, but each element added has passed type.isInstance
     * first.
     */
    @SuppressWarnings("unchecked")
    <T> List<T> requests(final Class<T> type) {
        final List<T> result = new ArrayList<>();
        for (BasePacket packet : packets) {
            if (packet instanceof RequestPacket && type.isInstance(((RequestPacket) packet).request)) {
                result.add((T) ((RequestPacket) packet).request);
            }
        }
        return result;
    }
}
