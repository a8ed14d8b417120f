/*
 * Keeps the metadata needed to decode one trace file: version flags read from the file header,
 * atom factories split by byte offset, client ranges held by a ClientRangeManager, captured server
 * replies, and the TraceFileVectors that map opcodes to request, reply, event and error factories.
 * open resets all state through init, reads the header with TraceVersionReader, builds the vectors
 * from the protocol version and registers default extensions, then passes this object to a reader
 * factory. While packets are scanned, callers register clients and server resets, which split both
 * atom and client ranges at packet offsets. Most accessors take the shared fileLock given to the
 * constructor, so their reads and writes are serialized with other holders of that lock.
 */
package com.meldavex.rx.replay.aversion2.tracefile;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.clientrange.ClientRange;
import com.meldavex.rx.replay.aversion2.tracefile.clientrange.ClientRangeManager;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EventPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.replay.aversion2.tracefile.reader.ScanReader;
import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceVersionReader;
import com.meldavex.rx.replay.aversion3.tracefile.reader.IScanReaderFactory;
import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.util.debug.DestructVerifier;
import com.meldavex.rx.xclients.ClientAtomFactory;
import com.meldavex.rx.xclients.ClientImageFormats;
import com.meldavex.rx.xclients.rxaime.protocol.raw.IRawXimProtocol;
import com.meldavex.rx.xprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBYTE_ORDER;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetVisualConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetKeyboardMappingReply;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryPictFormatsReply;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ServerExtensionMap;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.ExtensionData;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;
import com.meldavex.rx.xserver.trace.TraceVersion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Holds the metadata of an opened trace file: the trace/protocol version (rxa vs x11) read from the file header,
 * the atom and client ranges, and the factory vectors used to interpret the data.
 * </p>
 */
public class TraceFileOpener implements ITraceFileMetadata {
    /**
     * Empty string until open stores the path; getFilePath returns the same value.
     */
    private String fileName;
    /**
     * Supplied by the caller and exposed through getFileLock; it is never replaced, so any
     * component holding it blocks metadata access for as long as it holds it.
     */
    private final Lock fileLock;

    /**
     * Null until open copies it from the header; init clears it again.
     */
    @Nullable
    private TraceVersion traceVersion;

    @Nullable
    private TraceProtocolVersion protocolVersion;

    /**
     * Copied from the header by open. isRXATrace is true after init and decides whether
     * setDefaultTraceFileMap registers every RXA extension or only the pseudo-request one;
     * isRX64BitTrace changes only through setRX64BitTrace.
     */
    private boolean isMicrosecondTiming;
    private boolean isRXATrace;
    private boolean isRX64BitTrace;

    // Ordered by starting offset; the last entry is the currently open range.
    private final List<AtomRange> atomRanges;
    /**
     * Every mutation from this class goes through the locked wrappers below.
     */
    private final ClientRangeManager clientRangeManager;
    /**
     * Also the source of connectionSetupImageFormats and of minKeyCode in getContext;
     * registerXimClient does nothing while it is null.
     */
    @Nullable
    private RawCONNECTION_SETUP_REPLY connectionSetupReply;
    @Nullable
    private RawGetKeyboardMappingReply keyboardMappingReply;
    @Nullable
    private IImageFormats connectionSetupImageFormats;
    @Nullable
    private RawRenderQueryPictFormatsReply renderPictureFormats;
    /**
     * Indexed by screen number; the setters pad with null entries so a higher screen can be stored
     * before lower ones.
     */
    private final List<RawGLXGetVisualConfigsReply> glxVisuals;
    private final List<RawGLXGetFBConfigsReply> glxFBConfigs;
    /**
     * Null until open builds it from the protocol version, so factory lookups need open to have
     * run first.
     */
    @Nullable
    private TraceFileVectors vectors;
    /**
     * Zero means unset; setStartTimeMillisUTC only writes while the field is still zero, so the
     * first non-zero value stays until init resets it.
     */
    private long startTimeMillisUTC;
    /**
     * destructed is reported to it from close.
     */
    private final DestructVerifier destructVerifier;

    /**
     * The collections are created before init runs because init clears and repopulates them; init
     * runs under the lock so the initial state is written under the same lock the accessors use.
     */
    public TraceFileOpener(Lock pLock) {
        fileLock = pLock;
        glxVisuals = new ArrayList<RawGLXGetVisualConfigsReply>();
        glxFBConfigs = new ArrayList<RawGLXGetFBConfigsReply>();
        atomRanges = new ArrayList<AtomRange>(2);
        clientRangeManager = new ClientRangeManager();
        fileLock.lock();
        try {
            init();
        } finally {
            fileLock.unlock();
        }
        destructVerifier = DebugFactory.buildDestructVerifier(this);
    }

    /**
     * Restores the state before any file is opened: one atom range starting at 0 and ending at
     * Long.MAX_VALUE, so getAtomFactory finds a factory for any non-negative offset, plus empty
     * GLX lists, no captured replies and an unset start time. Every caller (constructor, open,
     * close) holds the lock when calling it.
     */
    private void init() {
        fileName = "";
        traceVersion = null;
        protocolVersion = null;
        isMicrosecondTiming = false;
        isRXATrace = true; // default
        isRX64BitTrace = false;
        atomRanges.clear();
        atomRanges.add(new AtomRange(0));
        clientRangeManager.init();
        connectionSetupReply = null;
        connectionSetupImageFormats = null;
        renderPictureFormats = null;
        keyboardMappingReply = null;
        glxVisuals.clear();
        glxFBConfigs.clear();
        startTimeMillisUTC = 0L;
    }

    // ITraceFileMetaData implementation.
    @Override
    public boolean isMicrosecondTiming() {
        fileLock.lock();
        try {
            return isMicrosecondTiming;
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Covers offsets from startingOffset to endingOffset inclusive. Each range gets its own
     * ClientAtomFactory, so after a server reset packets resolve atoms through a new factory.
     * endingOffset stays at Long.MAX_VALUE until closeOpenRanges narrows it.
     */
    public static class AtomRange {
        public final long startingOffset;
        public final ClientAtomFactory atomFactory;
        public long endingOffset;

        protected AtomRange(long pOffset) {
            startingOffset = pOffset;
            atomFactory = ClientAtomFactory.create();
            endingOffset = Long.MAX_VALUE;
        }

        protected void setEndingOffset(long pEndingOffset) {
            endingOffset = pEndingOffset;
        }
    }

    /**
     * Scans the ranges in list order and returns the first whose inclusive bounds contain pOffset.
     * Example: after serverWasReset(1000) the ranges are [0, 999] and [1000, MAX], so offset 999
     * gets the first factory and 1000 the second. A negative offset matches nothing and throws
     * IllegalStateException.
     */
    @Override
    public ClientAtomFactory getAtomFactory(long pOffset) {
        fileLock.lock();
        try {
            for (AtomRange lRange : atomRanges) {
                if ((lRange.startingOffset <= pOffset) && (lRange.endingOffset >= pOffset)) {
                    return lRange.atomFactory;
                }
            }
            throw new IllegalStateException("No atom factory is defined for file offset " + pOffset);
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Read from the error vector, so this needs open to have built the vectors.
     */
    @Override
    public IExtensionMap getExtensionMap() {
        fileLock.lock();
        try {
            return getVectors().getErrorVector().getExtensionMap();
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * The lookup runs under the lock and the result is returned after the lock is released.
     */
    @Override
    @NotNull
    public ClientRange getClientRange(int pClientIndex, long pPacketOffset) {
        ClientRange result;
        fileLock.lock();
        try {
            result = clientRangeManager.getClientRange(pClientIndex, pPacketOffset);
        } finally {
            fileLock.unlock();
        }
        return result;
    }

    /**
     * This and the other client methods down to setRWMClient only take the lock and forward to
     * clientRangeManager, pulling the client index and byte offset from the header where the
     * manager needs them.
     */
    public void registerClient(IPacketHeader pHeader, RawBYTE_ORDER pOrder, int pPacketIndex) {
        fileLock.lock();
        try {
            clientRangeManager.registerClient(pHeader.getClientIndex(), pHeader.getByteOffset(), pOrder, pPacketIndex);
        } finally {
            fileLock.unlock();
        }
    }

    public void ensureClientRange(IPacketHeader pHeader, int pPacketIndex) {
        fileLock.lock();
        try {
            clientRangeManager.ensureClientRange(pHeader.getClientIndex(), pHeader.getByteOffset(), pPacketIndex);
        } finally {
            fileLock.unlock();
        }
    }

    public void registerXIMServer(IPacketHeader pHeader) {
        fileLock.lock();
        try {
            clientRangeManager.registerXIMServer(pHeader);
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Skipped until setConnectionSetupReply has stored a reply, because the manager is given that
     * reply with the packet.
     */
    public void registerXimClient(EventPacket pEventPacket) {
        fileLock.lock();
        try {
            if (connectionSetupReply != null) {
                clientRangeManager.registerXimClient(pEventPacket, connectionSetupReply);
            }
        } finally {
            fileLock.unlock();
        }
    }

    public void registerQuarkTable(EventPacket pEventPacket, IRawXimProtocol pProtocol) {
        fileLock.lock();
        try {
            clientRangeManager.registerQuarkTable(pEventPacket, pProtocol);
        } finally {
            fileLock.unlock();
        }
    }

    public void unregisterClient(IPacketHeader pHeader, int pPacketIndex) {
        fileLock.lock();
        try {
            clientRangeManager.unregisterClient(pHeader, pPacketIndex);
        } finally {
            fileLock.unlock();
        }
    }

    public void setClientName(IPacketHeader pHeader, Serializable pDisplay, int pDataLength) {
        fileLock.lock();
        try {
            clientRangeManager.setClientName(pHeader, pDisplay, pDataLength);
        } finally {
            fileLock.unlock();
        }
    }

    public void setRWMClient(IPacketHeader pHeader) {
        fileLock.lock();
        try {
            clientRangeManager.setRWMClient(pHeader);
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Returned without taking the lock; calls made on the manager directly are not serialized by
     * this class.
     */
    public ClientRangeManager getClientRangeManager() {
        return clientRangeManager;
    }

    /**
     * Offset zero would close the initial range at -1, hence the assertion. The existing ranges
     * are closed first, ending just before pPacketOffset, and then a new atom range and a client 0
     * registration with LSB byte order start exactly at it, so the reset packet belongs to the new
     * ranges.
     */
    public void serverWasReset(long pPacketOffset, int pIndex) {
        assert (pPacketOffset != 0);

        // The server reset should be the first packet in a new atom range (and client range)
        closeOpenRanges(pPacketOffset, pIndex);
        fileLock.lock();
        try {
            atomRanges.add(new AtomRange(pPacketOffset));
            clientRangeManager.registerClient(0, pPacketOffset, ClientRangeManager.RawLSB, pIndex);
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Only the last atom range is narrowed, since in the sequence serverWasReset follows it is the
     * only one still ending at Long.MAX_VALUE. Example: pPacketOffset 500 sets its end to 499. The
     * manager closes its client ranges at the same offset and packet index.
     */
    public void closeOpenRanges(long pPacketOffset, int pIndex) {
        fileLock.lock();
        try {
            atomRanges.get(atomRanges.size() - 1).setEndingOffset(pPacketOffset - 1);
            clientRangeManager.closeOpenRanges(pPacketOffset, pIndex);
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Returns the live list without taking the lock.
     */
    public List<AtomRange> getAtomRanges() {
        return atomRanges;
    }

    /**
     * Builds a fresh debug context for one packet. The nested getAtomFactory call locks fileLock
     * again while it is held, so the supplied lock must allow reentry; an offset outside every
     * range throws from there. minKeyCode keeps its default when no setup reply has been captured.
     */
    @Override
    public ProtocolDebugContext getContext(long pOffset) {
        fileLock.lock();
        try {
            ProtocolDebugContext result = new ProtocolDebugContext();
            result.packetOffset = pOffset;
            result.indent = 0;
            result.verbose = true;
            result.imageFormats = connectionSetupImageFormats;
            result.atomFactory = getAtomFactory(pOffset);
            if (connectionSetupReply != null) {
                result.minKeyCode = connectionSetupReply.minKeycode.getValue();
            }
            return result;
        } finally {
            fileLock.unlock();
        }
    }

    @Nullable
    public RawCONNECTION_SETUP_REPLY getConnectionSetupReply() {
        fileLock.lock();
        try {
            return connectionSetupReply;
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * The image formats are derived at once under the same lock, so getContext always sees the
     * reply and its formats together.
     */
    public void setConnectionSetupReply(@NotNull RawCONNECTION_SETUP_REPLY pCONNECTION_SETUP_REPLY) {
        fileLock.lock();
        try {
            connectionSetupReply = pCONNECTION_SETUP_REPLY;
            connectionSetupImageFormats = new ClientImageFormats(connectionSetupReply);
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    @Nullable
    public RawGetKeyboardMappingReply getKeyboardMappingReply() {
        fileLock.lock();
        try {
            return keyboardMappingReply;
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * This and the other factory lookups down to getErrorFactory only read from vectors, so all of
     * them require a prior open.
     */
    @Override
    public IRequestFactory getRequestFactory(int pOpcodeNum, byte pMinorOpCodeNum) {
        fileLock.lock();
        try {
            return getVectors().getRequestVector().getFactory(pOpcodeNum, pMinorOpCodeNum);
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    public IRequestFactory getRequestFactory(OpCode pOpcode, byte pMinorOpCodeNum) {
        fileLock.lock();
        try {
            return getVectors().getRequestVector().getFactory(pOpcode, pMinorOpCodeNum);
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    public IReplyFactory getReplyFactory(OpCode pMajorOpCode, Enum pMinorOpCode) {
        fileLock.lock();
        try {
            return getVectors().getReplyVector().getFactory(pMajorOpCode, pMinorOpCode);
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    public IEventFactory getEventFactory(int pCodeNumber, int pGEMajorOpCode, int pGEEventType) {
        fileLock.lock();
        try {
            return getVectors().getEventVector().getFactory(pCodeNumber, pGEMajorOpCode, pGEEventType);
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    public ErrorCode getErrorCodeForProtocol(int pErrorCodeOrdinal) {
        fileLock.lock();
        try {
            return getVectors().getErrorVector().getErrorCodeForProtocol(pErrorCodeOrdinal);
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    public IErrorFactory getErrorFactory(@Nullable ErrorCode pErrorCode) {
        fileLock.lock();
        try {
            return getVectors().getErrorVector().getFactory(pErrorCode);
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Overwrites any earlier reply; init clears it.
     */
    public void setKeyboardMappingReply(@NotNull RawGetKeyboardMappingReply pGetKeyboardMappingReply) {
        fileLock.lock();
        try {
            keyboardMappingReply = pGetKeyboardMappingReply;
        } finally {
            fileLock.unlock();
        }
    }

    @Nullable
    public RawRenderQueryPictFormatsReply getRenderPictureFormats() {
        fileLock.lock();
        try {
            return renderPictureFormats;
        } finally {
            fileLock.unlock();
        }
    }

    public void setRenderPictureFormats(@NotNull RawRenderQueryPictFormatsReply pRawRenderQueryPictFormatsReply) {
        fileLock.lock();
        try {
            renderPictureFormats = pRawRenderQueryPictFormatsReply;
        } finally {
            fileLock.unlock();
        }
    }

    public List<RawGLXGetVisualConfigsReply> getGlxVisuals() {
        return glxVisuals;
    }

    public List<RawGLXGetFBConfigsReply> getGlxFBConfigs() {
        return glxFBConfigs;
    }

    /**
     * Returns null for a screen past the end of the list or for a padded slot that was never set.
     * A negative screen number passes the size test and reaches get, which throws
     * IndexOutOfBoundsException.
     */
    @Override
    @Nullable
    public RawGLXGetVisualConfigsReply getGlxVisuals(int pScreenNumber) {
        fileLock.lock();
        try {
            RawGLXGetVisualConfigsReply lReply = null;
            if (pScreenNumber < glxVisuals.size()) {
                lReply = glxVisuals.get(pScreenNumber);
            }
            return lReply;
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Pads with nulls up to the index before setting it. Example: on an empty list with
     * pScreenNumber 2, nulls are added at 0, 1 and 2, then index 2 is replaced by pReply, leaving
     * size 3.
     */
    public void setGlxVisuals(int pScreenNumber, RawGLXGetVisualConfigsReply pReply) {
        fileLock.lock();
        try {
            for (int ii = glxVisuals.size(); ii <= pScreenNumber; ii++) {
                glxVisuals.add(ii, null);
            }
            glxVisuals.set(pScreenNumber, pReply);
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    @Nullable
    public RawGLXGetFBConfigsReply getGlxFBConfigs(int pScreenNumber) {
        fileLock.lock();
        try {
            RawGLXGetFBConfigsReply lReply = null;
            if (pScreenNumber < glxFBConfigs.size()) {
                lReply = glxFBConfigs.get(pScreenNumber);
            }
            return lReply;
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Same padding as setGlxVisuals, applied to the FB config list.
     */
    public void setGlxFBConfigs(int pScreenNumber, RawGLXGetFBConfigsReply pReply) {
        fileLock.lock();
        try {
            for (int ii = glxFBConfigs.size(); ii <= pScreenNumber; ii++) {
                glxFBConfigs.add(ii, null);
            }
            glxFBConfigs.set(pScreenNumber, pReply);
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    public long getStartTimeMillisUTC() {
        fileLock.lock();
        try {
            return startTimeMillisUTC;
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * open calls this right after init has zeroed the field, so the header time is always stored;
     * a later call takes effect only if the header reported zero.
     */
    public void setStartTimeMillisUTC(long pStartTimeMillisUTC) {
        fileLock.lock();
        try {
            if (startTimeMillisUTC == 0L) {
                startTimeMillisUTC = pStartTimeMillisUTC;
            }
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Steps run in a fixed order: init clears any earlier file, fileName is set before the
     * TraceVersionReader is built because the reader receives this object, the vectors are built
     * from the protocol version just read, and setDefaultTraceFileMap then needs both vectors and
     * isRXATrace. If any step throws, the finally releases the lock and the instance keeps
     * whatever was set after init. The reader factory is called only after the lock is released.
     */
    public ScanReader open(String pFileName, IScanReaderFactory pReaderFactory) throws RXException {
        fileLock.lock();
        try {
            init(); // make sure no vestigial data is in this instance
            fileName = pFileName;
            TraceVersionReader lVersionReader = new TraceVersionReader(this);
            traceVersion = lVersionReader.traceVersion;
            protocolVersion = lVersionReader.protocolVersion;
            isMicrosecondTiming = lVersionReader.isMicrosecondTiming;
            isRXATrace = lVersionReader.isRXATrace;
            setStartTimeMillisUTC(lVersionReader.systemTimeMillisUTC);
            lVersionReader.close();

            vectors = new TraceFileVectors(protocolVersion);
            setDefaultTraceFileMap();
        } finally {
            fileLock.unlock();
        }

        return pReaderFactory.build(this);
    }

    @Override
    public String getFilePath() {
        return getFileName();
    }

    @Override
    public String getFileName() {
        fileLock.lock();
        try {
            return fileName;
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    public Lock getFileLock() {
        return fileLock;
    }

    @Nullable
    public TraceVersion getTraceVersion() {
        fileLock.lock();
        try {
            return traceVersion;
        } finally {
            fileLock.unlock();
        }
    }

    @Nullable
    public TraceProtocolVersion getProtocolVersion() {
        fileLock.lock();
        try {
            return protocolVersion;
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    public boolean isRXATrace() {
        fileLock.lock();
        try {
            return isRXATrace;
        } finally {
            fileLock.unlock();
        }
    }

    @Override
    public boolean isRX64BitTrace() {
        fileLock.lock();
        try {
            return isRX64BitTrace;
        } finally {
            fileLock.unlock();
        }
    }

    public void setRX64BitTrace(boolean pIsRX64BitTrace) {
        fileLock.lock();
        try {
            isRX64BitTrace = pIsRX64BitTrace;
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * Not locked. With assertions disabled, a call before open returns null instead of failing
     * here.
     */
    @NotNull
    public TraceFileVectors getVectors() {
        assert vectors != null;
        return vectors;
    }

    /**
     * For RXA traces every ExtensionDefinition is registered; otherwise only PSEUDO-REQUESTS is
     * added, under OpCode.PSEUDO_REQUEST with the ordinal of OpCode.U255 as its major number and
     * the first event and error codes from the server extension map.
     */
    private void setDefaultTraceFileMap() {
        if (isRXATrace) {
            for (ExtensionDefinition lDef : ExtensionDefinition.values()) {
                enableRXAExtension(lDef.name);
            }
        } else {
            ExtensionData lData = ServerExtensionMap.instance.getData("PSEUDO-REQUESTS");
            assert lData != null;
            getVectors().addExtension(OpCode.PSEUDO_REQUEST, OpCode.U255.ordinal(), lData.firstEvent, lData.firstError);
        }
    }

    /**
     * A name unknown to ServerExtensionMap throws IllegalArgumentException, which ends open. The
     * major opcode must match an OpCode constant, and that constant's ordinal is the number
     * registered. Uses the vectors field directly, which open has just set.
     */
    private void enableRXAExtension(String pName) {
        ExtensionData lData = ServerExtensionMap.instance.getData(pName);
        if (lData == null) {
            throw new IllegalArgumentException("Extension is not defined for RXA: " + pName);
        }
        OpCode lOpCode = Enumerations.verifyEnum(OpCode.class, lData.majorOpCode);
        vectors.addExtension(lOpCode, lOpCode.ordinal(), lData.firstEvent, lData.firstError);
    }

    /**
     * Reports destruction before resetting, then returns every field to its init state under the
     * lock.
     */
    public final void close() {
        destructVerifier.destructed();
        fileLock.lock();
        try {
            init();
        } finally {
            fileLock.unlock();
        }
    }
}
