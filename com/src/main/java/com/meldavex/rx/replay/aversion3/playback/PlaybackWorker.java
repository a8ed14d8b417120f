package com.meldavex.rx.replay.aversion3.playback;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.nio.UnknownHostError;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.replay.aversion2.errors.ReplayClientFailedToConnectError;
import com.meldavex.rx.replay.aversion2.errors.ReplayInfoError;
import com.meldavex.rx.replay.aversion2.errors.UnexpectedCommandExceptionError;
import com.meldavex.rx.replay.aversion2.errors.UnexpectedProtocolErrorError;
import com.meldavex.rx.replay.aversion2.model.directives.IFileDirectivesOwner;
import com.meldavex.rx.replay.aversion2.playback.IOldPlaybackAccessor;
import com.meldavex.rx.replay.aversion2.playback.IPlaybackContext;
import com.meldavex.rx.replay.aversion2.playback.IReplayClient;
import com.meldavex.rx.replay.aversion2.playback.IReplayControlClient;
import com.meldavex.rx.replay.aversion2.playback.PlaybackContext;
import com.meldavex.rx.replay.aversion2.playback.ResourceMapV2;
import com.meldavex.rx.replay.aversion2.playback.ScreenMap;
import com.meldavex.rx.replay.aversion2.playback.SentRequestV2;
import com.meldavex.rx.replay.aversion2.playback.SnapshotResult;
import com.meldavex.rx.replay.aversion2.playback.realtime.DelayerFactory;
import com.meldavex.rx.replay.aversion2.playback.realtime.IDelayer;
import com.meldavex.rx.replay.aversion2.playback.worker.ReplayWorker;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.view.ReplayV2Resources;
import com.meldavex.rx.replay.aversion2.xwd.X11WDFile;
import com.meldavex.rx.replay.aversion3.messages.NotYetImplementedMsg;
import com.meldavex.rx.replay.aversion3.messages.PlaybackThreadInterruptedMsg;
import com.meldavex.rx.replay.aversion3.model.PlaybackLaunchType;
import com.meldavex.rx.replay.aversion3.model.PlaybackState;
import com.meldavex.rx.replay.aversion3.model.ProgressUnit;
import com.meldavex.rx.replay.aversion3.model.ReadOnlyPacketList;
import com.meldavex.rx.replay.aversion3.model.directives.DirectivesTree;
import com.meldavex.rx.replay.aversion3.model.packetmodel.BasePacketModel;
import com.meldavex.rx.replay.aversion3.model.playback.SurfaceData;
import com.meldavex.rx.replay.aversion3.tracefile.TraceFileMetadata;
import com.meldavex.rx.replay.aversion3.tracefile.reader.PlaybackReaderV3;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.util.FileUtils;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xclients.ClientAtomFactory;
import com.meldavex.rx.xclients.ClientImageFormats;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSCREEN;
import com.meldavex.rx.xserver.clientconnector.error.IRawError;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetVisualConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryPictFormatsReply;
import com.meldavex.rx.xserver.dix.structures.CloseDownMode;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;
import com.meldavex.rx.xserver.protocol.protocolDebug.ReplyProtocolDebugBuilder;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The PlaybackThread receives the packet list and metadata from the trace file
 * and plays back the packets to the output X server.
 *
 * This runs all playback logic on a dedicated thread.  It communicates with
 * the IPlaybackThread methods issued on the UI thread to command it to do stuff,
 * and sends the owner messages (methods on IPlaybackOwner called _from this dedicated thread_).
 * When the owner gets these messages, they will be posted appropriately to the UI thread.
 */
public class PlaybackWorker implements IPlaybackThread
{
    private static final Logger logger = LogManager.getLogger();

    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * -1 means no packet has been played yet; playing the first packet brings the index to 0.
     */
    private static final int AT_START_INDEX = -1;

    /**
     * This is both the interval between timed progress reports and the unit for the value below.
     */
    private static final long AUTO_SCROLL_INTERVAL = 1 * 1000;   // milliseconds
    /**
     * This is how long to pause after the control client disconnects, in milliseconds.
     */
    private static final long SESSION_RESET_DELAY = 1 * 1000;

    // these are populated on the constructor... can be non stop-locked
    protected final IPlaybackOwner owner;
    protected final TraceFileMetadata metadata;
    protected final ReadOnlyPacketList packetList;
    protected final PlaybackLaunchType launchType;
    protected final String display;
    private final boolean isAutomatedTest;
    private final boolean isReconnect;

    // Runnables we will run...
    private final Runnable startDisplayProc;
    private final Runnable connectControlClientProc;
    private final Runnable playbackProc;
    private final Runnable stopDisplayProc;

    private final MyOldPlaybackAccessor oldPlaybackAccessor;
    private final MyFileDirectivesOwner fileDirectivesAdapter;

    // packet playback state; this stuff has to be stop-locked
    private boolean manualStop;
    private int speed;
    private int maxPacketDelaySecs;
    private int beforePacket;
    private int afterPacket;
    private boolean showPointerMotion;
    private boolean stopOnError;
    private ProgressUnit progressUnit;
    private Runnable queryRequest;

    private DirectivesTree directives;

    private PlaybackState playbackState;

    private IPlaybackContext context = null;
    private IReplayControlClient controlClient = null;
    private final Map<Integer, IReplayClient> clients = new HashMap<>();
    private IDelayer delayer = null;

    private AtomicInteger lastClientIndexRef = new AtomicInteger(0);
    private int lastPacketIndex = AT_START_INDEX;
    private boolean inHeader = true;

    // state relevant to current playback iteration ...
    private PlaybackReaderV3 reader = null;
    private Iterator<BasePacketModel> packetIterator;
    private int progressPercent = 0;
    private long bytesThroughLastPacket = 0;
    private long timeThroughLastPacket = 0;
    private long playbackTotalTime = 0;

    public static PlaybackWorker create(
        IPlaybackOwner owner, TraceFileMetadata metadata, ReadOnlyPacketList packetList, PlaybackLaunchType launchType,
        String display, boolean reconnect, boolean isAutomatedTest)
    {
        return new PlaybackWorker(owner, metadata, packetList, launchType, display, reconnect, isAutomatedTest);
    }

    private PlaybackWorker(
        IPlaybackOwner owner, TraceFileMetadata metadata, ReadOnlyPacketList packetList, PlaybackLaunchType launchType,
        String display, boolean reconnect, boolean isAutomatedTest)
    {
        this.owner = owner;
        this.metadata = metadata;
        this.packetList = packetList;
        this.launchType = launchType;
        this.display = display;
        this.isAutomatedTest = isAutomatedTest;
        this.isReconnect = reconnect;
        this.manualStop = false;
        this.playbackState = PlaybackState.Disconnected;

        startDisplayProc = new Runnable() {
            @Override
            public void run() {
                PlaybackWorker.this.startDisplay();
            }
        };

        connectControlClientProc = new Runnable() {
            @Override
            public void run() {
                PlaybackWorker.this.connectControlClient();
            }
        };

        playbackProc = new Runnable() {
            @Override
            public void run() {
                PlaybackWorker.this.doPlayback();
            }
        };

        stopDisplayProc = new Runnable() {
            @Override
            public void run() {
                PlaybackWorker.this.stopDisplay();
            }
        };

        oldPlaybackAccessor = new MyOldPlaybackAccessor();
        fileDirectivesAdapter = new MyFileDirectivesOwner();

        context = null;
        controlClient = null;
        delayer = null;

        lastClientIndexRef = new AtomicInteger(0);
        lastPacketIndex = AT_START_INDEX;
        inHeader = true;
        reader = null;
        // The iterator is created once, so its position is shared by every play run.
        packetIterator = packetList.iterator();
        progressPercent = 0;
        bytesThroughLastPacket = 0;
        timeThroughLastPacket = 0;
        playbackTotalTime = 0;
        progressUnit = ProgressUnit.PACKET_INDEX;
        queryRequest = null;
    }

    /**
     * set the playback options
     *
     * @param speed the internal value of the speed slider
     * @param maxPacketDelaySecs -1 if not specified; otherwise, max packet delay in seconds
     * @param showPointerMotion true to show motion of pointer
     * @param beforePacket if >=0 exit immediately before playing packet; -1 if not set;
     * if ==0 behave as though play/step never pressed
     * @param afterPacket if >= 0 exit immediately after playing packet; -1 if not set
     * @param stopOnError playback should stop on first unexpected error
     * @param progressUnit what time units to report in progress notifications.
     */
    @Override
    public synchronized void setConfiguration(
        int speed, int maxPacketDelaySecs, boolean showPointerMotion, int beforePacket, int afterPacket,
        boolean stopOnError, ProgressUnit progressUnit)
    {
        this.speed = speed;
        this.maxPacketDelaySecs = maxPacketDelaySecs;
        this.showPointerMotion = showPointerMotion;
        this.beforePacket = beforePacket;
        this.afterPacket = afterPacket;
        this.stopOnError = stopOnError;
        this.progressUnit = progressUnit;

        // This wakes any thread waiting on this monitor. doPlayback reads the new values before
        // its next packet.
        notifyAll();
    }

    /**
     * @see IPlaybackThread#manualStop()
     *
     * TODO -- at some level this will be called from the UI thread (it's called from stop, play, step).
     * 'playbackState' will have to become volatile, and we'll have to synch on update.
     */
    @Override
    public synchronized void manualStop()
    {
        // A paused or finished worker has no run to stop; a request kept now would end the next
        // run, the one Start begins, before its first packet.
        if (isPaused()) {
            return;
        }
        manualStop = true;
        notifyAll();

        if (delayer != null) {

            // force delay (if one is in progress) to
            // give up and jump out ASAP, while sleeping
            synchronized (delayer) {
                delayer.notifyAll();
            }
        }
    }

    /**
     * play back the packet list until the owner says to stop
     *
     * @param currentDirectives - the current directives tree
     */
    @Override
    public synchronized void play(DirectivesTree currentDirectives)
    {
        // Only Paused can start playing; Done is never resumed.
        if (playbackState == PlaybackState.Paused) {
            directives = currentDirectives;
            stateCommand(PlaybackState.Playing);
        }
    }

    @Override
    public synchronized void disconnect()
    {
        // This applies from any other state, including Connecting and Playing.
        if (playbackState != PlaybackState.Disconnected) {
            stateCommand(PlaybackState.Disconnecting);
            // A packet delay in progress gives up at once, as on a manual stop.
            if (delayer != null) {
                delayer.interrupt();
            }
        }
    }

    /**
     * @param xid of the drawable to get. On the trace side.
     * @param rectangle to capture.  Null for the whole drawable.
     * @return a snapshot data object that includes the image if the operation completed.
     * Otherwise, it contains an error message.
     */
    @Override
    public synchronized SnapshotResult getSnapshot(XID xid, @Nullable Rectangle rectangle)
    {
        SnapshotQuery query = new SnapshotQuery(xid, rectangle);
        queryRequest = query;
        notifyAll();

        // TODO add timeout
        while (!query.done) {
            // A worker that is leaving no longer takes queued queries, so one still queued is
            // answered here.
            if (isStoppingForState() && (queryRequest == query)) {
                queryRequest = null;
                SnapshotResult stopped = new SnapshotResult(null, null, null, null);
                stopped.setImageReplyText("Snapshot not available: playback is " + playbackState);
                return stopped;
            }
            try {
                wait(10);
            } catch (InterruptedException e) {
                // Called from UI thread so meaningless
            }
        }

        return query.result;
    }

    private synchronized void stateCommand(PlaybackState state)
    {
        // This sets the state without notifying the owner, unlike advanceState.
        playbackState = state;
        logger.debug("Worker state now {} (command)", playbackState);
        notifyAll();
    }

    private synchronized PlaybackState getPlaybackState()
    {
        return playbackState;
    }

    private synchronized boolean isStoppingForState()
    {
        return (playbackState == PlaybackState.Disconnecting) || (playbackState == PlaybackState.Disconnected);
    }

    private synchronized boolean isPaused()
    {
        return (playbackState == PlaybackState.Paused) || (playbackState == PlaybackState.Done);
    }

    /**
     *
     * @param expected the state we expect to be advancing from (to avoid racing another effort)
     * @param advanced  The new state.
     */
    private void advanceState(@Nullable PlaybackState expected, @NotNull PlaybackState advanced)
    {
        synchronized (this) {
            // A null expected state forces the change. Otherwise, a command that already moved the
            // state wins, and no owner notification is sent for this advance.
            if ((expected != null) && (playbackState != expected)) {
                // Another state change got there first.
                return;
            }

            logger.debug("Worker state now {}", advanced);
            playbackState = advanced;
            // A run that ends, on an error or at its end, drops a stop request it did not take.
            if (expected == PlaybackState.Playing) {
                manualStop = false;
            }
        }

        // These are launched externally and so not synchronized
        switch (advanced) {
            case Paused:
                owner.paused();
                break;
            case Done:
                owner.done();
                break;
            case Disconnecting:
                owner.disconnecting();
                break;
            case Disconnected:
                owner.disconnected();
                break;
            default:
                break;                  // nothing to notify about
        }
    }

    private void ifState(PlaybackState state, Runnable action)
    {
        // The check and the action are not atomic, so a command can change the state while the
        // action runs.
        if (getPlaybackState() == state) {
            action.run();
        }
    }

    // ------- State machine thread control and communication bits

    /**
     * @see java.lang.Thread#run()
     */
    @Override
    public void run()
    {
        try {
            advanceState(PlaybackState.Disconnected, PlaybackState.Connecting);

            // ------- PlaybackState.Connecting

            ifState(PlaybackState.Connecting, startDisplayProc);
            // Each step is guarded by the state. A fatal error in startDisplay moves the worker to
            // Disconnecting, so connecting the control client is skipped.
            ifState(PlaybackState.Connecting, connectControlClientProc);

            // This does nothing if a fatal error during connecting already moved the state on.
            advanceState(PlaybackState.Connecting, PlaybackState.Paused);

            // ----- loop while !done (access in synch blocks)

            while (!isStoppingForState()) {

                // ------- Wait to be told to do something. Timeouts are benign. ---------------

                waitForCommand();

                Runnable myQueryRequest;
                // The request is taken and cleared under the lock, so each query runs once. It
                // runs before playback, so a pending snapshot is answered even when play was also
                // requested.
                synchronized (this) {
                    myQueryRequest = queryRequest;
                    queryRequest = null;
                }

                if (myQueryRequest != null) {
                    myQueryRequest.run();
                }

                ifState(PlaybackState.Playing, playbackProc);
            }

            // On a normal exit the display is torn down when leaving through Disconnecting. A fatal
            // error reported as Disconnecting also ends up here.
            ifState(PlaybackState.Disconnecting, stopDisplayProc);

        } catch (Throwable t) {
            logger.error("Uncaught exception in PlaybackWorker: ", t);
            owner.error(new ReplayInfoError(t.toString()));
            try {
                stopDisplay();
            } catch (RuntimeException e) {
                logger.error("Error stopping display: ", e);
            }
        } finally {
            // Whatever happened, including an uncaught throwable, the worker ends Disconnected and
            // the owner is told.
            advanceState(null, PlaybackState.Disconnected);
        }
    }

    private synchronized void waitForCommand()
    {
        // This returns once the state leaves Paused or Done, or once a snapshot query is pending.
        // The 100 ms timeout only re-checks the condition. Because Done counts as paused, a
        // finished playback still answers queries and disconnect.
        while (isPaused() && (queryRequest == null)) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                // All InterruptedExceptions are internally managed
                // So, some failure must have occured to generate this.
                reportFatalError(new PlaybackThreadInterruptedMsg());
            }
        }
    }

    private void reportFatalError(RXMsg message)
    {
        owner.error(message);
        // This moves to Disconnecting from any state, so the main loop ends and the display is
        // stopped.
        advanceState(null, PlaybackState.Disconnecting);
    }

    private void reportStopError(RXMsg message)
    {
        owner.error(message);
        // Only a Playing state moves to Paused. In any other state the error is reported and the
        // state is kept.
        advanceState(PlaybackState.Playing, PlaybackState.Paused);
    }

    // ---------- (wire) behavior of the state transitions ---------------

    /**
     * Resolves the display address and creates the playback context.
     * Only manual launch is supported.
     */
    private void startDisplay()
    {
        if (launchType != PlaybackLaunchType.Manual) {
            reportFatalError(new NotYetImplementedMsg(launchType.toString()));
            return;
        }

        // "myhost:2" gives host "myhost" and display 2; with no colon the display is 0. A
        // non-numeric display part throws NumberFormatException, which only the catch in run()
        // handles.
        String[] split = display.split(":", 2);
        DisplayAddress address;
        try {
            address = new DisplayAddress(
                InetAddress.getByName(split[0]), (split.length > 1) ? Integer.parseInt(split[1]) : 0);
        } catch (UnknownHostException e) {
            reportFatalError(new UnknownHostError(split[0]));
            return;
        }

        NioExecutor executor = NioExecutor.start(Thread.currentThread().getName() + "-executor");
        context = new PlaybackContext(address, executor);
    }

    /**
     * Connects the replay control client to the X server and sets up
     * the mappings between trace and playback.
     */
    private void connectControlClient()
    {
        try {
            controlClient = new ReplayControlClientV3(oldPlaybackAccessor);
            controlClient.connect();

            if (!controlClient.isConnected()) {
                throw new RXException(new ReplayClientFailedToConnectError(
                    "The replay control client", controlClient.getAttemptedSetupReply().reason));
            }

            // The debug context must exist before firstPlayActions, because mapping atoms writes
            // into its atom factory.
            oldPlaybackAccessor.initDebugContext(controlClient.getAttemptedSetupReply());

            firstPlayActions();
        } catch (RXException e) {
            reportFatalError(e.getError());
        }
    }

    @NotNull
    private IReplayControlClient myControlClient()
    {
        // This requires connectControlClient to have created the client.
        assert controlClient != null;
        return controlClient;
    }

    /**
     * Sets up the mapping between the trace and playback
     * extension and resource information.  Sets up the reader.
     */
    private void firstPlayActions()
    {
        // Trace GLX support comes from the recorded request vector. Playback support is read from
        // the context's extension map after discovery below. GLX configs are mapped only when both
        // have it.
        boolean isTraceGLXEnabled = metadata.vectors.requestVector.isExtensionDefined(ExtensionDefinition.GLX.name);

        // Directly map trace display ID 0 in control client VC
        // note, hard coded to 1st vc client index since that is always 0 when we are connected

        context.mapClient(0, 0, -1, 0, -1);

        myControlClient().discoverPlaybackExtensions(metadata);
        myControlClient().configureClient();
        myControlClient().discoverNumPointerButtons();

        RawCONNECTION_SETUP_REPLY traceConnectionInfo = metadata.connectionSetupReply;
        if (traceConnectionInfo != null) {
            ReplayWorker.mapGlobalResources(
                metadata, traceConnectionInfo, myControlClient().getAttemptedSetupReply(),
                isTraceGLXEnabled, oldPlaybackAccessor);

            boolean isGLXEnabled = context.getExtensionMap().isExtensionDefined(ExtensionDefinition.GLX.name);
            boolean isRenderEnabled = context.getExtensionMap().isExtensionDefined(ExtensionDefinition.Render.name);

            ResourceMapV2 visualMap = context.getVisualMap();
            ResourceMapV2 resourceMap = context.getResourceMap();

            // Set up Render formats map
            if (isRenderEnabled) {
                RawRenderQueryPictFormatsReply traceRenderFormats = metadata.renderPictureFormats;
                if (traceRenderFormats != null) {
                    RawRenderQueryPictFormatsReply serverRenderFormats = myControlClient().getRenderPictureFormats();
                    ReplayWorker.mapRenderResources(metadata, resourceMap, traceRenderFormats, serverRenderFormats);
                }
            }

            if (isTraceGLXEnabled && isGLXEnabled) {
                ScreenMap screenMap = context.getScreenMap();

                for (int traceScreenIndex = 0; traceScreenIndex < traceConnectionInfo.replyScreens.length;
                     traceScreenIndex++) {
                    RawGLXGetFBConfigsReply traceFBs = metadata.getGlxFBConfigs(traceScreenIndex);
                    RawGLXGetVisualConfigsReply result = metadata.getGlxVisuals(traceScreenIndex);
                    // A trace screen with no recorded visual configs gets them built from its FB
                    // configs. If neither was recorded, both stay null.
                    if ((result == null) && (traceFBs != null)) {
                        result = ReplayWorker.constructVisualConfigsReply(traceFBs);
                    }
                    RawGLXGetVisualConfigsReply traceVisuals = result;

                    RawSCREEN traceScreen = traceConnectionInfo.replyScreens[traceScreenIndex];

                    int serverScreenIndex = screenMap.translate(traceScreenIndex);

                    // A negative index means the trace screen has no playback screen, so its GLX
                    // configs are not mapped.
                    if (serverScreenIndex >= 0) {
                        RawGLXGetFBConfigsReply serverFBs = myControlClient().getGlxFBConfigs(serverScreenIndex);
                        RawSCREEN serverScreen =
                            myControlClient().getAttemptedSetupReply().replyScreens[serverScreenIndex];
                        RawGLXGetVisualConfigsReply serverVisuals = myControlClient().getGlxVisuals(serverScreenIndex);

                        int fbConfigDelta =
                            ReplayWorker.mapGLXVisualsAndVisualFBs(
                                metadata, oldPlaybackAccessor, visualMap, resourceMap, traceScreenIndex, traceScreen,
                                traceVisuals, traceFBs, serverScreenIndex, serverScreen, serverVisuals, serverFBs);

                        // The fbConfigDelta returned by the visual mapping is passed on to the
                        // non-visual FB mapping.
                        if (traceFBs != null) {
                            ReplayWorker.mapGLXNonVisualFBs(
                                metadata, oldPlaybackAccessor, resourceMap, traceFBs, serverFBs, fbConfigDelta);
                        }
                    }
                }
            }
        }

        try {
            // A reader failure is fatal and leaves reader null.
            reader = new PlaybackReaderV3(metadata, context.getRequestMap());
        } catch (RXException e) {
            reportFatalError(e.getError());
        }
    }

    /**
     * Returns a snapshot image for a given window or pixmap.
     *
     * @see IFileDirectivesOwner
     */
    private class MyFileDirectivesOwner implements IFileDirectivesOwner
    {
        /**
         * Returns a snapshot taken with specified trace resource ID.
         */
        @Override
        public X11WDFile getSnapshot(int drawableID)
        {
            SnapshotQuery query = new SnapshotQuery(new XID(drawableID), null);
            // This runs the query directly on the calling thread instead of through queryRequest.
            // When called from checkDirectives inside doPlayback, a queued query would never be
            // taken, because the worker thread that takes queued requests is the one waiting.
            query.run();
            return query.result.xwdImage;
        }

        /**
         * Returns translated resource ID for the given trace resource ID.
         *
         * @param drawableID - the trace resource to translate
         * @return the playback resource, or 0 if the map contains no value
         * for drawableID
         */
        @Override
        public int translateToPlaybackXID(int drawableID)
        {
            Integer lookup = context.getResourceMap().translate(drawableID);
            // Unmapped trace IDs come back as 0.
            return (lookup == null) ? 0 : lookup;
        }

        /**
         * Return directory name to put Test Assertion files in.
         */
        @Override
        public String getArtifactDir() throws IOException
        {
            String baseName = metadata.getFileNameNoExtension();

            final StringBuilder result;
            // Automated tests and development runs place artifacts under the TestNG reports path.
            // Otherwise the result is the bare base name.
            if (isAutomatedTest || SystemProperties.Development.isTrue()) {   // TODO not sure this is really right...
                // this is a functional test case, put it the test ng reports dir
                result = FileUtils.getTestNGPathBuilder();
            } else {
                result = new StringBuilder();
            }
            result.append(baseName);

            return result.toString();
        }
    }

    /**
     * Gives the version 2 playback code access to this worker's state.
     */
    private class MyOldPlaybackAccessor implements IOldPlaybackAccessor
    {
        private ProtocolDebugContext debugContext = null;

        public void initDebugContext(RawCONNECTION_SETUP_REPLY connSetup)
        {
            debugContext = new ProtocolDebugContext();
            debugContext.imageFormats = new ClientImageFormats(connSetup);
            debugContext.atomFactory = ClientAtomFactory.create();
            debugContext.minKeyCode = connSetup.minKeycode.getValue();
        }

        @Override
        public void lock()
        {
            // no-op; stay on the one dedicated thread
        }

        @Override
        public void unlock()
        {
            // no-op; stay on the one dedicated thread
        }

        @Override
        public byte[] getAuthName()
        {
            return EMPTY_BYTES;
        }

        @Override
        public byte[] getAuthData()
        {
            return EMPTY_BYTES;
        }

        @Override
        public IPlaybackContext getPlaybackContext()
        {
            return context;
        }

        @Override
        public IReplayControlClient getControlClient()
        {
            return controlClient;
        }

        @Override
        public void mapAtom(int traceAtomID, int serverAtomID, String atomValue)
        {
            // This needs initDebugContext to have run first; before that the debug context is
            // null.
            context.getAtomMap().map(traceAtomID, serverAtomID);
            ((ClientAtomFactory) getDebugContext().atomFactory).makeAtom(traceAtomID, atomValue);
        }

        @Override
        public ProtocolDebugContext getDebugContext()
        {
            return debugContext;
        }

        @Override
        public void addActivePixmap(int clientIndex, SurfaceData data)
        {
            owner.addActivePixmap(clientIndex, data);
        }

        @Override
        public void removeActivePixmap(int clientIndex, int traceXID)
        {
            owner.removeActivePixmap(clientIndex, traceXID);
        }

        @Override
        public void addActiveWindow(int clientIndex, SurfaceData data)
        {
            owner.addActiveWindow(clientIndex, data);
        }

        @Override
        public void removeActiveWindow(int clientIndex, int traceXID)
        {
            owner.removeActiveWindow(clientIndex, traceXID);
        }

        @Override
        public void removeAllActiveDrawables(int traceClientIndex)
        {
            owner.removeAllActiveDrawables(traceClientIndex);
        }

        @Override
        public boolean isFuncTest()
        {
            // TODO [aversion3] this... maybe...
            return false;
        }

        @Override
        @Nullable
        public RawCONNECTION_SETUP_REPLY getTraceConnectionReply()
        {
            return metadata.connectionSetupReply;
        }

        @Override
        public boolean isReconnect()
        {
            return isReconnect;
        }

        @Override
        public IReplayClient getClient(Integer clientIndex)
        {
            return clients.get(clientIndex);
        }

        /**
         * @param clientIndex - where to put this client
         * @param client - the client object
         */
        @Override
        public void setClient(Integer clientIndex, IReplayClient client)
        {
            clients.put(clientIndex, client);
        }

        /**
         * @param clientIndex - to delete
         * @return IReplayClient the client deleted, or null if it doesn't exist
         */
        @Override
        public IReplayClient deleteClient(Integer clientIndex)
        {
            return clients.remove(clientIndex);
        }

        /**
         * @see IOldPlaybackAccessor
         */
        @Override
        public void removeAllActiveDrawablesOnTemporaryHold()
        {
            for (IReplayClient client : clients.values()) {
                // Only clients that are disconnected but hold their resources under
                // RetainTemporary lose their drawables.
                if ((!client.isConnected()) && (client.getCloseDownMode() == CloseDownMode.RetainTemporary)) {
                    removeAllActiveDrawables(client.getTraceClientIndex());
                }
            }
        }

        /**
         * Removes all drawables associated with resourceID param's trace client from the active drawables,
         * if that client is no longer connected.
         */
        @Override
        public void removeAllActiveDrawablesForDisconnectedClient(int resourceID)
        {
            RawCONNECTION_SETUP_REPLY csReply = getTraceConnectionReply();
            // This requires a recorded connection setup reply and a client registered at the
            // resolved trace index.
            assert csReply != null;
            int traceClientIndex = csReply.getClientIndex(resourceID);
            IReplayClient killedClient = getClient(traceClientIndex);
            if (!killedClient.isConnected()) {
                removeAllActiveDrawables(traceClientIndex);
            }
        }

        /**
         * @see IOldPlaybackAccessor
         */
        @Override
        public void stopOnError(RXError error)
        {
            reportStopError(error);
        }

        /**
         * @see IOldPlaybackAccessor#unexpectedProtocolError
         * <p>
         * This is called from the client object(s), even if the client object is not in playback mode.
         */
        @Override
        public void unexpectedProtocolError(@NotNull SentRequestV2 sent, @Nullable IRawReply expected, @NotNull IRawError received)
        {
            assert sent.packet != null;

            final boolean tempStopOnError;
            // stopOnError is written by setConfiguration on another thread, so it is read under
            // the worker monitor.
            synchronized (PlaybackWorker.this) {
                tempStopOnError = stopOnError;
            }

            if (tempStopOnError) {

                // get the trace byte offset of the request from the trace file
                long packetOffset = sent.packet.header.getByteOffset();

                // display the request from the trace file
                ProtocolDebugContext fileDebugContext = getTraceDebugContext(packetOffset);
                owner.error(new ReplayInfoError(ReplayV2Resources.resources.getString("MSG_RequestHeading_Traced")));
                owner.error(new ReplayInfoError(sent.packet.request.debugString(fileDebugContext)));

                // display the request sent to the server
                ProtocolDebugContext playDebugContext = getPlaybackDebugContext();
                owner.error(new ReplayInfoError(ReplayV2Resources.resources.getString("MSG_RequestHeading_Sent")));
                owner.error(new ReplayInfoError(sent.rawRequest.debugString(playDebugContext)));

                // display the response received from the trace file
                fileDebugContext = getTraceDebugContext(packetOffset);
                owner.error(new ReplayInfoError(ReplayV2Resources.resources.getString("MSG_ExpectedResponseHeading")));
                if (expected == null) {
                    owner.error(new ReplayInfoError(ReplayV2Resources.resources.getString("MSG_NoResponseExpected")));
                    owner.error(new ReplayInfoError(""));
                } else {
                    owner.error(
                        new ReplayInfoError(expected.debugString(fileDebugContext, sent.packet.request.opcode)));
                }

                // display the response received from the playback server
                playDebugContext = getPlaybackDebugContext();
                owner.error(new ReplayInfoError(ReplayV2Resources.resources.getString("MSG_ReceivedResponseHeading")));
                owner.error(new ReplayInfoError(received.debugString(playDebugContext)));

                // display the playback connection setup information
                playDebugContext = getPlaybackDebugContext();
                owner.error(new ReplayInfoError(ReplayV2Resources.resources.getString("MSG_PlaybackContext")));
                ProtocolDebugBuilder builder = new ReplyProtocolDebugBuilder(
                    playDebugContext, controlClient.getClientIndex(), "Connection Setup");

                owner.error(
                    new ReplayInfoError(controlClient.getAttemptedSetupReply().debugString(builder)));

                // This ends the run: Playing moves to Paused after all the details have been sent.
                stopOnError(UnexpectedProtocolErrorError.build(
                    "trace client index " + sent.packet.header.getClientIndex(),
                    sent.packet.sequenceNumber));
            }
        }

        private ProtocolDebugContext getTraceDebugContext(long packetOffset)
        {
            ProtocolDebugContext fileContext = metadata.getContext(packetOffset);

            fileContext.indent = 0;
            fileContext.verbose = true;

            return fileContext;
        }

        private ProtocolDebugContext getPlaybackDebugContext()
        {
            ProtocolDebugContext playContext = getDebugContext();

            // No indent, verbose output
            playContext.indent = 0;
            playContext.verbose = true;

            return playContext;
        }

        @Override
        public boolean isStopping()
        {
            // Paused counts as stopping too, so version 2 code treats anything other than active
            // playback as a stop.
            return (getPlaybackState() != PlaybackState.Playing);
        }
    }

    private void stopDisplay()
    {
        // Clients are disconnected before the reader is closed and the executor shut down.
        disconnectAllClients();

        if (reader != null) {
            reader.close();
            reader = null;
        }

        if (context != null) {
            context.getExecutor().shutdown();
            context = null;
        }

        // The debug context belongs to the closed connection
        oldPlaybackAccessor.debugContext = null;
    }

    /**
     * Sends a disconnect message to each active client
     * in the client connection map and the control client.
     * Then close the client socket connection.
     */
    private void disconnectAllClients()
    {
        // disconnect each replay client

        for (IReplayClient client : clients.values()) {
            client.disconnect();
        }

        for (IReplayClient client : clients.values()) {
            client.waitForDisconnect();
        }
        clients.clear();

        // disconnect control client

        if (controlClient != null) {
            controlClient.disconnect();
            controlClient.waitForDisconnect();

            // Interruption only cuts the pause short; the control client is still dropped.
            try {
                // Pause before the connection may be reused
                Thread.sleep(SESSION_RESET_DELAY);
            } catch (InterruptedException e) {
                // empty
            }

            controlClient = null;
        }
    }

    // ---------------- The real playback guts ------------------------

    private void doPlayback()
    {
        DirectivesTree currentDirectives;
        // Directives are read once per run. A later play call replaces them for the next run only.
        synchronized (this) {
            currentDirectives = directives;
        }

        long playbackStartTime = Time.milliTime();
        AtomicBoolean stoppedBecauseDone = new AtomicBoolean(false);
        long nextProgressTime = Time.milliTime() + AUTO_SCROLL_INTERVAL;
        // Integer.MAX_VALUE makes the first pass always build a delayer. After that a new one is
        // built only when the speed or the maximum packet delay changes. Each new delayer starts
        // from the previous one's last timestamp, so packet timing carries on instead of
        // restarting.
        int priorSpeed = Integer.MAX_VALUE;
        int priorMaxPacketDelaySecs = 0;
        boolean isFirstTest = true;

        while (isPlaying(stoppedBecauseDone, lastPacketIndex, isFirstTest)) {
            isFirstTest = false;

            boolean tempShowPointerMotion;
            ProgressUnit tempProgressUnit;
            IDelayer tempDelayer;
            Runnable tempQuery;

            synchronized (this) {
                int tempSpeed = speed;
                int tempMaxPacketDelaySecs = maxPacketDelaySecs;
                tempShowPointerMotion = showPointerMotion;
                tempProgressUnit = progressUnit;

                if ((priorSpeed != tempSpeed) || (priorMaxPacketDelaySecs != tempMaxPacketDelaySecs)) {
                    delayer = DelayerFactory.build(
                        metadata.isMicrosecondTiming, tempSpeed, tempMaxPacketDelaySecs,
                        ((delayer == null) ? 0 : delayer.getLastTimestamp()));

                    priorSpeed = tempSpeed;
                    priorMaxPacketDelaySecs = tempMaxPacketDelaySecs;
                }
                tempDelayer = delayer;
                tempQuery = queryRequest;
                queryRequest = null;
            }

            if (tempQuery != null) {
                tempQuery.run();
            }

            // The iterator lives as long as the worker, so each run resumes after the last packet
            // played.
            BasePacketModel packetModel = packetIterator.next();

            BasePacket packet;
            try {
                packet = reader.readNext(packetModel);
            } catch (RXException e) {
                reportFatalError(e.getError());
                break;
            }

            try {
                com.meldavex.rx.replay.aversion2.playback.worker.PlaybackWorker.syncLastClient(
                    packet.header.getClientIndex(), lastClientIndexRef, oldPlaybackAccessor);

                // Force a progress before a long-pending event
                long delay = tempDelayer.getDelayForPacket(packetModel.getPacketType(), packetModel.getTimestamp());
                // A delay above 1000 reports progress first, so the display is current during the
                // wait.
                if (delay > 1000) {
                    updatedProgressPercent(tempProgressUnit);
                    owner.progress(lastPacketIndex, progressPercent, bytesThroughLastPacket, timeThroughLastPacket, (playbackTotalTime + Time.milliTime() - playbackStartTime));
                }

                // Waits for the packet's time, then plays it
                playPacket(packetModel, packet, tempShowPointerMotion, tempDelayer);

                // Last packet debug info
                lastPacketIndex++;
                // After a packet, the position is the next packet's offset. With packets at
                // offsets 0, 120 and 300, finishing packet 0 gives 120. At the last packet the
                // file size is used, so packetList.get is only reached for an index below
                // packetCount - 1.
                bytesThroughLastPacket =
                    isEndPacket(lastPacketIndex) ? metadata.fileSizeInBytes : packetList.get(lastPacketIndex + 1).getByteOffset();
                // Packets without a timestamp report 0.
                timeThroughLastPacket = packet.header.getType().hasTimestamp() ? (packetModel.getTimestamp() - metadata.firstPacketTime) : 0;

                // inHeader turns false at the first non-header packet and never returns to true.
                if (inHeader && !packet.isHeaderPacket()) {
                    inHeader = false;
                }

                // Apply any necessary directives
                if (currentDirectives.hasDirectives(lastPacketIndex)) {
                    // Flushing first makes the directives see everything played so far.
                    forceFlush();
                    currentDirectives.checkDirectives(fileDirectivesAdapter, lastPacketIndex);
                }
            } catch (RXException e) {
                // A protocol error pauses playback, and the next isPlaying check ends the loop.
                // Runtime errors are fatal and move the worker to Disconnecting. The failed packet
                // counts as played, as the iterator has passed it.
                lastPacketIndex = packetModel.getPacketIndex();
                reportStopError(e.getError());
            } catch (RuntimeException e) {
                logger.error("Unexpected error", e);
                reportFatalError(new ReplayInfoError(e.toString()));
            }

            long timeNow = Time.milliTime();

            // Maybe report progress if it's been a while or moved
            if (updatedProgressPercent(tempProgressUnit) || (timeNow > nextProgressTime)) {
                owner.progress(lastPacketIndex, progressPercent, bytesThroughLastPacket, timeThroughLastPacket, (playbackTotalTime + timeNow - playbackStartTime));
                if (timeNow > nextProgressTime) {
                    nextProgressTime = timeNow + AUTO_SCROLL_INTERVAL;
                }
            }
        }

        forceFlush();

        // One more, for good measure
        playbackTotalTime += Time.milliTime() - playbackStartTime;
        owner.progress(lastPacketIndex, progressPercent, bytesThroughLastPacket, timeThroughLastPacket, playbackTotalTime);

        // Expecting Playing lets a disconnect issued during the run win. Done is chosen only when
        // the end packet was reached.
        advanceState(PlaybackState.Playing, stoppedBecauseDone.get() ? PlaybackState.Done : PlaybackState.Paused);
    }

    private void forceFlush()
    {
        // In case content is waiting to be rendered; otherwise the rendered reflects the prior state
        com.meldavex.rx.replay.aversion2.playback.worker.PlaybackWorker.flushLastClient(
            lastClientIndexRef, oldPlaybackAccessor);
    }

    /**
     * @return true if progress percentage has changed
     */
    private boolean updatedProgressPercent(ProgressUnit tempProgressUnit)
    {
        int currentProgressPercent = computeProgressPercent(tempProgressUnit);
        boolean updated = (currentProgressPercent != progressPercent);
        if (updated) {
            progressPercent = currentProgressPercent;
        }
        return updated;
    }

    /**
     * @param pLastPacketIndex the last packet read
     * @return true if last packet in list was played for replay;
     * it is anticipated that the last packet is the "end-of-file" packet,
     * and it is not played, only read.
     */
    private boolean isEndPacket(int pLastPacketIndex)
    {
        // lastPacketIndex is the last packet played, so this is true once the final entry of the
        // list has been handled.
        return pLastPacketIndex == metadata.packetCount - 1;
    }

    /**
     * @param pProgressUnit the unit progress is measured in
     * @return the computed progress of the replay session, as a percentage
     */
    private int computeProgressPercent(ProgressUnit pProgressUnit)
    {
        int currentProgressPercent;
        switch (pProgressUnit) {
            case BYTES:
                // 100L keeps the product in long arithmetic. For example, 512 of 2048 bytes gives
                // 25.
                currentProgressPercent = (int) (100l * bytesThroughLastPacket / metadata.fileSizeInBytes);
                break;
            case ELAPSED_TIME:
                currentProgressPercent = (int) (100l * timeThroughLastPacket / metadata.totalTime);
                break;
            case PACKET_INDEX:
            default:
                // This uses int arithmetic. For example, lastPacketIndex 50 with packetCount 201
                // gives 100 * 50 / 200 = 25.
                currentProgressPercent = 100 * lastPacketIndex / (metadata.packetCount - 1);
                break;
        }

        return currentProgressPercent;
    }

    private synchronized boolean isPlaying(AtomicBoolean stoppedBecauseDone, int pLastPacketIndex, boolean isFirstTest)
    {
        boolean result;

        // check to see if playback has ended

        if (isStoppingForState()) {
            result = false;
        } else if (playbackState != PlaybackState.Playing) {
            result = false;
        } else if (isEndPacket(pLastPacketIndex)) {
            stoppedBecauseDone.set(true);
            result = false;
        } else {
            result = !isStopConditionMet(pLastPacketIndex, isFirstTest);
        }

        return result;
    }

    /**
     * @param pLastPacketIndex integer index of the last packet
     * @param isFirstTest true on the first check of a playback run
     * @return true if playback must stop; false otherwise
     */
    private synchronized boolean isStopConditionMet(int pLastPacketIndex, boolean isFirstTest)
    {
        boolean result;

        // The flag is consumed here, so one stop request ends exactly one run. A stop requested
        // while connecting ends the first run before its first packet.
        if (manualStop) {
            result = true;
            manualStop = false;      // reset manualStop
        }
        // check for Replay/BeforePacket flag/packet0 = stop immediately, ie. no-op
        else {
            // With beforePacket = 5 the run stops once lastPacketIndex is 4, after packet 4 and
            // before packet 5 is played. This test is skipped on the first check of a run, so
            // pressing play again at that point goes past it. A beforePacket of 0 or -1 never
            // stops here. With afterPacket = 7 the run stops once packet 7 has been played.
            result = ((!(isFirstTest || (beforePacket <= 0)) && (pLastPacketIndex == beforePacket - 1)) ||
                // check for Replay/AfterPacket flag/stop packet
                ((afterPacket >= 0) && (pLastPacketIndex == afterPacket)));
        }

        return result;
    }

    /**
     * Waits until the packet is due, then sends it to the playback server.
     */
    protected void playPacket(BasePacketModel packetModel, BasePacket packet, boolean pShowPointerMotion, IDelayer pDelayer)
        throws RXException
    {
        // Delay 'til we should be playing the packet
        pDelayer.delayForPacket(packetModel.getPacketType(), packetModel.getTimestamp());
        // inHeader stays true until the first non-header packet has been played.
        ReplayWorker.handlePacket(
            packet, inHeader, controlClient, oldPlaybackAccessor, lastClientIndexRef, metadata.isRXATrace, pShowPointerMotion);
        pDelayer.postDelayForPacket(packetModel.getDescription());
    }

    /**
     * Takes a snapshot of a drawable on the playback thread.
     */
    public class SnapshotQuery implements Runnable
    {
        private final XID xid;
        @Nullable
        private final Rectangle rectangle;
        private boolean done;
        private SnapshotResult result;

        public SnapshotQuery(XID xid, @Nullable Rectangle rectangle)
        {
            this.xid = xid;
            this.rectangle = rectangle;
            this.done = false;
            this.result = null;
        }

        @Override
        public void run()
        {
            Throwable throwable = null;

            // Setting done and calling notifyAll under the worker monitor is what lets
            // getSnapshot's wait loop see the change.
            synchronized (PlaybackWorker.this) {
                try {
                    result = myControlClient().getSnapshot(
                        xid.value(),
                        (rectangle == null) ? null : new
                        XRectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height));

                    ProtocolDebugContext debugContext = oldPlaybackAccessor.getDebugContext();
                    debugContext.indent = 0;
                    debugContext.verbose = true;
                    // The size and format let the GET_IMAGE reply text decode with the requested
                    // rectangle's dimensions.
                    debugContext.getImageWidth = result.imageRequestRectangle.getWidth();
                    debugContext.getImageHeight = result.imageRequestRectangle.getHeight();
                    debugContext.getImageFormat = Imaging.ZPixmap.ordinal();

                    result.setImageReplyText(
                        xid.toString()
                            + " Width=" + result.imageRequestRectangle.getWidth()
                            + " Height=" + result.imageRequestRectangle.getHeight()
                            + Platform.LINE_SEPARATOR
                            + result.imageReply.debugString(debugContext, OpCode.GET_IMAGE));
                } catch (Throwable t) {
                    throwable = t;

                    ByteArrayOutputStream baStream = new ByteArrayOutputStream();
                    PrintStream pStream = new PrintStream(baStream);
                    t.printStackTrace(pStream);

                    StringBuilder builder = new StringBuilder()
                        .append(t.getMessage()).append(Platform.LINE_SEPARATOR)
                        .append(Platform.LINE_SEPARATOR)
                        .append(baStream.toString());

                    // On failure the result holds no image, only the message and the stack trace
                    // as reply text.
                    result = new SnapshotResult(null, null, null, null);
                    result.setImageReplyText(builder.toString());
                }

                // done is set on failure as well, so a waiting caller always wakes.
                done = true;

                // Always notify on operations
                PlaybackWorker.this.notifyAll();
            }

            // This is reported after the monitor is released, so the owner callback never runs
            // while holding the worker lock.
            if (throwable != null) {
                owner.error(new UnexpectedCommandExceptionError("SnapshotQuery", throwable.toString()));
            }
        }
    }
}
