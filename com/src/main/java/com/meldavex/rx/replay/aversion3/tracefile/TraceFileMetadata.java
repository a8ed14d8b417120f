/*
 * Holds, read-only, the facts gathered about one trace file and answers the decoding questions of
 * IOldTraceFileModel from them. Per-offset lookups scan ordered ranges: atom factories by byte
 * offset, and client ranges by client index and then offset. Both lookups throw
 * IllegalStateException when nothing covers the request. Request, reply, event and error factories
 * and the extension map all come from the shared vectors object. Timestamps are unwrapped by
 * counting the recorded wrap packets at or before a packet index, and file locking is satisfied by
 * a lock that never blocks.
 */
package com.meldavex.rx.replay.aversion3.tracefile;

import com.meldavex.rx.replay.aversion2.model.IOldTraceFileModel;
import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IClientRange;
import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.aversion3.tracefile.data.AtomRangeData;
import com.meldavex.rx.replay.aversion3.tracefile.data.ClientRangeData;
import com.meldavex.rx.replay.aversion3.tracefile.data.ClientRangesForClientIndex;
import com.meldavex.rx.replay.aversion3.tracefile.data.TraceFileVectorsData;
import com.meldavex.rx.xclients.ClientAtomFactory;
import com.meldavex.rx.xclients.ClientImageFormats;
import com.meldavex.rx.xprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetVisualConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetKeyboardMappingReply;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryPictFormatsReply;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;
import com.meldavex.rx.xserver.trace.TraceCurrentSettings;
import com.meldavex.rx.xserver.trace.TraceDefaultSettings;
import com.meldavex.rx.xserver.trace.TraceVersion;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
*  This class is used by V3 code to model common information about a trace file, without knowing any details
*  about the concrete class that implements the file.
* */
public class TraceFileMetadata implements IOldTraceFileModel {
    public final String filePath;
    public final String fileName;
    public final TraceVersion traceVersion;
    public final TraceProtocolVersion protocolVersion;
    public final boolean isMicrosecondTiming;  //  True if microsecond timing detected, false if millisecond timing detected
    public final boolean isRXATrace;
    public final boolean isRX64BitTrace;
    /**
     * Byte-offset ranges, each carrying its own atom factory; getAtomFactory takes the first range
     * in this order that contains an offset.
     */
    public final List<AtomRangeData> atomRanges;
    /**
     * Indexed by client index; a null entry is treated by getClientRange the same as an index past
     * the end.
     */
    public final List<ClientRangesForClientIndex> clientRangesByClientIndex;
    @Nullable
    public final RawCONNECTION_SETUP_REPLY connectionSetupReply;
    @Nullable
    public final RawGetKeyboardMappingReply keyboardMappingReply;
    @Nullable
    public final IImageFormats connectionSetupImageFormats;
    @Nullable
    public final RawRenderQueryPictFormatsReply renderPictureFormats;
    /**
     * Both GLX lists are indexed by screen number, and their getters return null for a screen at
     * or past the end of the list.
     */
    private final List<RawGLXGetVisualConfigsReply> glxVisuals;
    private final List<RawGLXGetFBConfigsReply> glxFBConfigs;
    public final TraceFileVectorsData vectors;
    public final long startTimeMillisUTC;
    @Nullable
    public final TraceDefaultSettings defaultSettings;
    @Nullable
    public final TraceCurrentSettings tracingSettings;
    public final int packetCount;
    public final long fileSizeInBytes;
    public final long totalTime;

    /**
     * Packet indices at which the raw 32-bit timestamp wrapped; getUnwrappedTimestamp stops at the
     * first index greater than the packet, so it reads this list as ascending.
     */
    private final List<Integer> timestampWrapPackets;
    public final long firstPacketTime;

    /**
     * Stores every value as given, except for the list wrappers and the image formats derived
     * below; no argument is checked.
     */
    public TraceFileMetadata(String filePath, String fileName, TraceVersion traceVersion, TraceProtocolVersion protocolVersion,
                             boolean microsecondTiming, boolean isRXATrace, boolean isRX64BitTrace, List<AtomRangeData> atomRanges,
                             List<ClientRangesForClientIndex> clientRangesByClientIndex, @Nullable RawCONNECTION_SETUP_REPLY connectionSetupReply, @Nullable RawGetKeyboardMappingReply keyboardMappingReply, @Nullable RawRenderQueryPictFormatsReply renderPictureFormats, List<RawGLXGetVisualConfigsReply> glxVisuals, List<RawGLXGetFBConfigsReply> glxFBConfigs, TraceFileVectorsData vectors,
                             long startTimeMillisUTC, @Nullable TraceDefaultSettings defaultSettings, @Nullable TraceCurrentSettings tracingSettings,
                             int packetCount, long fileSizeInBytes, long totalTime, List<Integer> timestampWrapPackets, long firstPacketTime) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.traceVersion = traceVersion;
        this.protocolVersion = protocolVersion;
        this.isMicrosecondTiming = microsecondTiming;
        this.isRXATrace = isRXATrace;
        this.isRX64BitTrace = isRX64BitTrace;
        // unmodifiableList wraps rather than copies, so readers of these fields cannot change the
        // lists, but later changes to the passed lists would show through.
        this.atomRanges = Collections.unmodifiableList(atomRanges);
        this.clientRangesByClientIndex = Collections.unmodifiableList(clientRangesByClientIndex);
        this.connectionSetupReply = connectionSetupReply;
        this.keyboardMappingReply = keyboardMappingReply;
        // Image formats are derived from the connection setup reply, so they are present exactly
        // when that reply is.
        this.connectionSetupImageFormats = connectionSetupReply != null ? new ClientImageFormats(connectionSetupReply) : null;
        this.renderPictureFormats = renderPictureFormats;
        this.glxVisuals = Collections.unmodifiableList(glxVisuals);
        this.glxFBConfigs = Collections.unmodifiableList(glxFBConfigs);
        this.vectors = vectors;
        this.startTimeMillisUTC = startTimeMillisUTC;
        this.defaultSettings = defaultSettings;
        this.tracingSettings = tracingSettings;
        this.packetCount = packetCount;
        this.fileSizeInBytes = fileSizeInBytes;
        this.totalTime = totalTime;
        this.timestampWrapPackets = Collections.unmodifiableList(timestampWrapPackets);
        this.firstPacketTime = firstPacketTime;
    }

    /**
     * Builds a fresh verbose context at zero indent for the packet at the given offset; because it
     * calls getAtomFactory, an offset outside every atom range makes this throw.
     */
    @Override
    public ProtocolDebugContext getContext(long packetByteOffset) {
        ProtocolDebugContext result = new ProtocolDebugContext();
        result.packetOffset = packetByteOffset;
        result.indent = 0;
        result.verbose = true;
        result.imageFormats = connectionSetupImageFormats;
        result.atomFactory = getAtomFactory(packetByteOffset);

        // With no connection setup reply the minimum keycode falls back to 8.
        result.minKeyCode = connectionSetupReply != null ? connectionSetupReply.minKeycode.getValue() : 8; //  TODO: should we retain this, or default to 0?

        return result;
    }

    @Override
    @Nullable
    public RawGetKeyboardMappingReply getKeyboardMappingReply() {
        return keyboardMappingReply;
    }

    @Override
    @Nullable
    public RawGLXGetVisualConfigsReply getGlxVisuals(int screen) {
        // TODO: if we dont have glx visuals for the relevant screen, then should we return an entry for screen 0 ?
        return screen < glxVisuals.size() ? glxVisuals.get(screen) : null;
    }

    /**
     * This and the factory and error lookups below each delegate to the matching vector in
     * vectors, so every decoder comes from that one shared object.
     */
    @Override
    public IRequestFactory getRequestFactory(int opcodeNum, byte detail) {
        return vectors.requestVector.getFactory(opcodeNum, detail);
    }

    @Override
    public IRequestFactory getRequestFactory(OpCode opcode, byte detail) {
        return vectors.requestVector.getFactory(opcode, detail);
    }

    @Override
    public IReplyFactory getReplyFactory(OpCode majorOpCode, Enum minorOpCode) {
        return vectors.replyVector.getFactory(majorOpCode, minorOpCode);
    }

    @Override
    public IEventFactory getEventFactory(int eventCodeNum, int xgeExtensionNum, int xgeEventCodeNum) {
        return vectors.eventVector.getFactory(eventCodeNum, xgeExtensionNum, xgeEventCodeNum);
    }

    @Override
    public ErrorCode getErrorCodeForProtocol(int errorCode) {
        return vectors.errorVector.getErrorCodeForProtocol(errorCode);
    }

    @Override
    public IErrorFactory getErrorFactory(@Nullable ErrorCode errorCode) {
        return vectors.errorVector.getFactory(errorCode);
    }

    @Override
    public ClientAtomFactory getAtomFactory(long packetOffset) {
        for (AtomRangeData atomRange : atomRanges) {
            // Both bounds are inclusive and the first matching range wins: with ranges 0–999 then
            // 999–1999, offset 999 resolves to the first range and 1000 to the second.
            if (atomRange.startingOffset <= packetOffset && atomRange.endingOffset >= packetOffset) {
                return atomRange.atomFactory;
            }
        }

        // Reached only when no range contains the offset; getContext passes this exception on to
        // its caller.
        throw new IllegalStateException("No atom factory is defined for file offset " + packetOffset);
    }

    @Override
    public IExtensionMap getExtensionMap() {
        return vectors.extensionMap;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public final String getFileNameNoExtension() {
        // lastIndexOf finds the last ".trc" anywhere in the name, so "run.trc" gives "run",
        // "run.trc.bak" also gives "run", and a name without ".trc" comes back unchanged.
        int extensionIndex = fileName.lastIndexOf(".trc");
        return (extensionIndex == -1) ? fileName : fileName.substring(0, extensionIndex);
    }

    private final Lock fakeLock = new MyFakeLock();

    @Override
    public Lock getFileLock() {
        //  Returns a no-op lock; callers may lock and unlock it freely.
        return fakeLock;
    }

    /**
     * Satisfies the Lock interface without any locking: lock, lockInterruptibly and unlock do
     * nothing, both tryLock forms report success at once, and only newCondition fails.
     */
    private static class MyFakeLock implements Lock {
        @Override
        public void lock() {

        }

        @Override
        public void lockInterruptibly() throws InterruptedException {

        }

        @Override
        public boolean tryLock() {
            return true;
        }

        @Override
        public boolean tryLock(long time, @NotNull TimeUnit unit) throws InterruptedException {
            return true;
        }

        @Override
        public void unlock() {

        }

        @NotNull
        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException("This is a fake lock object, Conditions not supported");
        }
    }

    @Override
    public boolean isRXATrace() {
        return isRXATrace;
    }

    @Override
    public boolean isRX64BitTrace() {
        return isRX64BitTrace;
    }

    @Override
    public long getStartTimeMillisUTC() {
        return startTimeMillisUTC;
    }

    @Override
    public boolean isMicrosecondTiming() {
        return isMicrosecondTiming;
    }

    /**
     * Adds 2^32 for each wrap index at or below packetIndex; with wraps at [100, 250], packet 99
     * keeps its raw value, packet 100 gains 4294967296, and packet 250 gains 8589934592.
     */
    public long getUnwrappedTimestamp(int packetIndex, long rawTimestamp) {

        long result = rawTimestamp;
        for (Integer timestampWrapPacket : timestampWrapPackets) {
            // A wrap recorded at exactly packetIndex counts, because this test is strict; the
            // early break is correct only while the list is ascending.
            if (packetIndex < timestampWrapPacket) {
                break;
            }
            result += 4294967296L;
        }

        return result;
    }

    /**
     * Finds the client's list of ranges by index first, then asks that list for the range covering
     * the byte offset.
     */
    @Override
    public IClientRange getClientRange(int pClientIndex, long pByteOffset) {
        ClientRangeData result = null;

        if (pClientIndex < clientRangesByClientIndex.size())
        {
            ClientRangesForClientIndex range = clientRangesByClientIndex.get(pClientIndex);
            if (range != null) {
                result = range.getClientRange(pByteOffset);
            }
        }

        // An index past the end, a null entry and an offset that no range covers all end here with
        // the same exception.
        if (result == null) {
            throw new IllegalStateException("No client range found for client index " + pClientIndex + " and byte offset " + pByteOffset);
        }

        return result;
    }

    @Override
    public String[] getTraceFileExtensions() {
        return vectors.getExtensionsInProtocol();
    }

    @Override
    @Nullable
    public RawGLXGetFBConfigsReply getGlxFBConfigs(int screen) {
        return screen < glxFBConfigs.size() ? glxFBConfigs.get(screen) : null;
    }

    /**
     * Appends ".jar" to the full path with its extension kept, so "/t/run.trc" gives
     * "/t/run.trc.jar".
     */
    public String getDirectivesFilePath() {
        return filePath + ".jar";
    }
}
