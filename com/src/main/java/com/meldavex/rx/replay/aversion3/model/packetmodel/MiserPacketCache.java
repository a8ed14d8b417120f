/*
 * Shares one open trace-file reader per file path among many packet models, counting how many
 * users each reader has. A caller registers a path with openFile, reads packets through getPacket,
 * and releases the path with closeFile, and the reader is closed when the count returns to zero.
 * All three calls, and getInstance, lock on the class object, so reads through a shared reader
 * never overlap.
 */
package com.meldavex.rx.replay.aversion3.model.packetmodel;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.tracefile.reader.SingleRecordReader;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class exists so we can reuse trace file readers to prevent the slow
 * opening of a record reader.  MiserPacketModels use it to open their associated files.
 */
public class MiserPacketCache {
    /**
     * Lazily creates the single instance, relying on the static synchronized modifier to lock the
     * same class object that guards the other methods.
     */
    public static synchronized MiserPacketCache getInstance() {
        if (instance == null) {
            instance = new MiserPacketCache();
        }
        return instance;
    }

    /**
     * The packet model class must use this method to open a trace file and register it for caching.
     */
    public void openFile(String filePath, SingleRecordReader reader) {
        synchronized (MiserPacketCache.class) {
            TraceFileData fileData = findOpenFile(filePath);
            if (fileData == null) {
                fileData = new TraceFileData(filePath, reader);
                openFiles.add(fileData);
            } else {
                reader.close();
            }
            fileData.refCount++;
        }
    }

    /**
     * Close a file that was registered but we don't need anymore.
     */
    public void closeFile(String filePath) {
        // The path must have been opened first; otherwise the assert fails, or with asserts off
        // the decrement throws NullPointerException.
        synchronized (MiserPacketCache.class) {
            TraceFileData fileData = findOpenFile(filePath);
            assert fileData != null;
            fileData.refCount--;
            // Each openFile must be matched by exactly one closeFile, because an extra close
            // drives the count below zero and the reader is never closed again.
            if (fileData.refCount == 0) {
                openFiles.remove(fileData);
                fileData.reader.close();
            }
        }
    }

    /**
     * This is how the packet model retrieves a packet.
     */
    public BasePacket getPacket(String filePath, long byteOffset, long relatedOffset1, long relatedOffset2) throws RXException {
        BasePacket packet;
        synchronized (MiserPacketCache.class) {
            TraceFileData fileData = findOpenFile(filePath);
            assert fileData != null;
            packet = fileData.getPacket(byteOffset, relatedOffset1, relatedOffset2);
        }
        return packet;
    }

    //
    // Internals
    //

    private static MiserPacketCache instance = null;

    private final List<TraceFileData> openFiles = new ArrayList<>();

    @Nullable
    private TraceFileData findOpenFile(String filePath) {
        TraceFileData result = null;
        for (TraceFileData fileData : openFiles) {
            if (fileData.filePath.equals(filePath)) {
                result = fileData;
                break;
            }
        }
        return result;
    }

    private MiserPacketCache() {}

    // Inner Classes

    private static class TraceFileData {
        @NotNull
        private final String filePath;

        @OmitFromEqualsAndHashCode
        private final SingleRecordReader reader;

        @OmitFromEqualsAndHashCode
        private int refCount;

        private TraceFileData(@NotNull String filePath, SingleRecordReader reader) {
            this.filePath = filePath;
            this.reader = reader;
            // Starts at zero and is raised to 1 by openFile straight after creation.
            refCount = 0;
        }

        private BasePacket getPacket(long byteOffset, long relatedOffset1, long relatedOffset2) throws RXException {
            BasePacket result = reader.getPacket(byteOffset, relatedOffset1, relatedOffset2);
            // A null packet from the reader is treated as impossible here rather than passed back
            // to the caller.
            assert result != null;
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TraceFileData that = (TraceFileData)o;

            return filePath.equals(that.filePath);
        }

        @Override
        public int hashCode() {
            return filePath.hashCode();
        }
    }
}
