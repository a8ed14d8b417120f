/*
 * Runs one X server instance. It holds the per-server state (globals, screens through the screen
 * manager, sprite, extensions and devices), takes request envelopes through its RequestHandler,
 * and turns raw events, replies and errors into response envelopes sent to a sink. Setup runs in
 * this order: the constructor, then init (server client, screens, sprite, input devices, root
 * windows, extensions, clipboard), then start, which reports readiness to the server client with a
 * pseudo started event; shutdown sends a matching pseudo shutdown event. Requests and queued UI
 * input run on the NioExecutor given to setExecutor, and responses produced before the first real
 * request are held in a queue. Transient fields are rebuilt by initTransients, both in the
 * constructor and after deserialization.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.identifiable.definition.BuiltInFontFactory;
import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.DirectoryFontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.GLXExtensionElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.jni.awt.ZOrderManager;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.session.DisplayInUseError;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.session.SessionLogHelper;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.util.MemoryUtil;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.ThreadUtil;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.util.Transporter;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.factory.error.XErrorVector;
import com.meldavex.rx.xprotocol.factory.event.XEventVector;
import com.meldavex.rx.xprotocol.factory.reply.XReplyVector;
import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.RawCLIENT_STATE;
import com.meldavex.rx.xserver.clientconnector.error.IRawError;
import com.meldavex.rx.xserver.clientconnector.error.RawError;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerStartedEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawShutdownEvent;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawRequestRunner;
import com.meldavex.rx.xserver.ddx.ClipboardManager;
import com.meldavex.rx.xserver.ddx.DDXObjectFactory;
import com.meldavex.rx.xserver.ddx.IDDXFactory;
import com.meldavex.rx.xserver.ddx.javami.PointerMotionSynchronizer;
import com.meldavex.rx.xserver.ddx.javami.pixmap.sharing.SharedPixmapManager;
import com.meldavex.rx.xserver.ddx.javami.pixmap.sharing.SharedPixmapManagerAccessor;
import com.meldavex.rx.xserver.ddx.javami.presentation.IXClientWindow;
import com.meldavex.rx.xserver.ddx.javami.presentation.IXWindowPresentation;
import com.meldavex.rx.xserver.ddx.javami.presentation.PresentationMetrics;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootFrameFactoryImpl;
import com.meldavex.rx.xserver.ddx.javami.presentation.SingleModeRootFrameFactory;
import com.meldavex.rx.xserver.ddx.javami.presentation.TopLevelWindowJ2D;
import com.meldavex.rx.xserver.ddx.javami.presentation.UnrealizeManager;
import com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents.RwmEventBridge;
import com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents.ViewFocusTime;
import com.meldavex.rx.xserver.dix.client.ServerClientManager;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.screen.ScreenInfo;
import com.meldavex.rx.xserver.dix.screen.ScreenManager;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverBlankingState;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverExposureState;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.WalkTree;
import com.meldavex.rx.xserver.dix.xserver.ISyncAwaker;
import com.meldavex.rx.xserver.dix.xserver.NoSyncAwaker;
import com.meldavex.rx.xserver.dix.xserver.XServerDevices;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.extensions.sync.SyncExtension;
import com.meldavex.rx.xserver.extensions.sync.request.SyncCreateCounterRequest;
import com.meldavex.rx.xserver.extensions.sync.structures.CounterID;
import com.meldavex.rx.xserver.extensions.sync.structures.SystemCounter;
import com.meldavex.rx.xserver.extensions.xinput.XInputExtension;
import com.meldavex.rx.xserver.managers.ExtensionManagerForServer;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.LogIndent;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An X server instance. There may be multiple instances at any one time.
 * <p/>
 * Requests are processed on the executor assigned to this X server.
 */
public class XServer implements XRequestEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>>, Serializable {
    public static final int PROTOCOL_MAJOR_VERSION = 11;

    public static final int PROTOCOL_MINOR_VERSION = 0;

    /**
     * Bytes in one megabyte (1024 × 1024); calcServerEmergencyMB uses it to turn the heap maximum
     * from bytes into MB.
     */
    public static final long MEGABYTES = 1048576L;

    /**
     * Multiplied by Runtime.maxMemory when no emergency size is configured; calcServerEmergencyMB
     * then caps the product at 20 MB.
     */
    public static final float RESERVE_DEFAULT_ALLOCATION = 0.005F;  // Reserve 0.5% of process heap for emergencies

    @OmitFromEqualsAndHashCode
    private transient boolean shutdown;
    @OmitFromEqualsAndHashCode
    private transient int serverIndex;
    @OmitFromEqualsAndHashCode
    private transient @Nullable UUID serverID;
    @OmitFromEqualsAndHashCode
    private transient @Nullable NioExecutor executor;
    @OmitFromEqualsAndHashCode
    private transient @Nullable EnvelopeHandler<XResponseEnvelope> responseSink;
    /**
     * Responses produced while no sink is set are held here. The RequestHandler drains the list to
     * the sink and sets it to null when the first request other than the start-server pseudo
     * request arrives.
     */
    @OmitFromEqualsAndHashCode
    private transient @Nullable List<XResponseEnvelope> responseQueue;
    @OmitFromEqualsAndHashCode
    private transient volatile boolean headless;
    @OmitFromEqualsAndHashCode
    private transient CopyOnWriteArrayList<XServerListener> serverListeners;
    @OmitFromEqualsAndHashCode
    private transient @Nullable PresentationMetrics presentationMetrics;
    @OmitFromEqualsAndHashCode
    private transient RawInputEventQueue rawInputEventQueue;
    @OmitFromEqualsAndHashCode
    private transient PointerMotionSynchronizer pointerMotionSynchronizer;

    @OmitFromEqualsAndHashCode
    private @NotNull ISyncAwaker syncAwaker;

    @OmitFromEqualsAndHashCode
    private transient SharedPixmapManager sharedPixmapManager;

    protected @Nullable Sprite sprite;

    @OmitFromEqualsAndHashCode
    private transient SingleModeRootFrameFactory singleModeRootFrameFactory;

    @OmitFromEqualsAndHashCode
    private transient UnrealizeManager unrealizeManager;

    private final @NotNull Globals globals;

    public final @NotNull Globals getGlobals() {
        return globals;
    }

    private final @NotNull BackingStoreHint backingStoreDefault;

    public final @NotNull BackingStoreHint getBackingStoreDefault() {
        return backingStoreDefault;
    }

    private final @NotNull XDMCPConfigElement xdmcpConfigElement;

    /** The initial XDMCP configuration of the session */
    public @NotNull XDMCPConfigElement getXdmcpConfigElement() {
        return xdmcpConfigElement;
    }

    private @Nullable ExtensionManagerForServer extensionManager;

    /** The debug context used to provide atom names and other info during debugging */
    public @NotNull ProtocolDebugContext getContext() {
        // A fresh context is built on every call, so a caller can set indent and verbose on its
        // copy without affecting other log calls.
        ProtocolDebugContext context = new ProtocolDebugContext();
        context.atomFactory = globals.getAtomFactory();
        context.minKeyCode = 8;
        return context;
    }

    private final @NotNull ScreenInfo screenInfo;

    /**
     * The main unique set of parameters of the X Server.
     */
    public @NotNull ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    private final @NotNull OriginatingDefaults originatingDefaults;

    /**
     * The defaults of the X Server.
     */
    public @NotNull OriginatingDefaults getOriginatingDefaults() {
        return originatingDefaults;
    }

    /** The XSession settings this X Server was created with */
    private final @NotNull XSessionElement settings;

    private final @NotNull ScreenSaver screenSaver;

    public @NotNull ScreenSaver getScreenSaver() {
        return screenSaver;
    }

    private long lastRequestTime;

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    /**
     * Set the time this X Server last serviced an X request.
     */
    public void setLastRequestTime(long time) {
        lastRequestTime = time;
        // Also advances the shared current time held in globals, so server time follows the last
        // serviced request.
        getGlobals().getCurrentTime().update(time);
    }

    public void setLastDeviceRequestTime(long time) {
        // Passes -1, so the system idle timer and every device timer are advanced.
        setLastDeviceRequestTime(time, IDLE_TIMER_ALL_DEVICES);
    }

    private static final int IDLE_TIMER_ALL_DEVICES = -1;
    private static final int IDLE_TIMER_SYSTEM      = 0;

    /**
     * Example: id -1 advances the system timer and every device returned by getOnDevices; id 0
     * advances the system timer and any such device whose id is 0; id 3 advances only the device
     * with id 3.
     */
    public void setLastDeviceRequestTime(long time, int id) {
        setLastRequestTime(time);

        final boolean all = (id == IDLE_TIMER_ALL_DEVICES);
        if (all || id == IDLE_TIMER_SYSTEM)
            getGlobals().getInputInfo().getIdleTimer().increment(time);

        for (DeviceInt dev : globals.getInputInfo().getOnDevices()) {
            if (all || id == dev.getId())
                dev.getIdleTimer().increment(time);
        }
    }

    public PointerMotionSynchronizer getPointerMotionSynchronizer() {
        return pointerMotionSynchronizer;
    }

    private final @NotNull UUID sessionID;

    /**
     * The main unique identifier of the X Server session.
     */
    public UUID getSessionStatusUUID() {
        return sessionID;
    }

    @OmitFromEqualsAndHashCode
    private final @NotNull IDDXFactory ddxFactory;

    public final @NotNull IDDXFactory getDDXFactory() {
        return ddxFactory;
    }

    @OmitFromEqualsAndHashCode
    private final @NotNull RequestHandler requestHandler;

    @Override
    public @NotNull EnvelopeHandler<XRequestEnvelope> getRequestHandler() {
        return requestHandler;
    }

        /**
         * Created at the end of init and null before then. isSetInputEventServer touches it only
         * when the flag changes from true to false.
         */
        private ClipboardManager clipboardManager;

        public ClipboardManager getClipboardManager() {
            return clipboardManager;
        }

    private boolean closeXSessionArtificially;

    private boolean tracing;

    // ID used when creating the server client
    private final int fakeID;

    // True if some server of this session is the input server
    private boolean sessionHasInputServer;

    /**
     * Read and written only under this object's lock, in isInputEventServer and
     * isSetInputEventServer.
     */
    @OmitFromEqualsAndHashCode
    private transient boolean isInputServer;
    /** True if this server is currently the one receiving input events. */
    public synchronized boolean isInputEventServer() {
        return isInputServer;
    }

    /** @returns true if state has changed
     */
    private boolean isSetInputEventServer(boolean isInputServer) {
        // The flag is swapped under the lock, but the clipboard callback runs outside it.
        // initTransients calls this with false while the flag is still false, so the result is
        // false and the clipboard manager, which does not exist yet, is not touched.
        boolean result = false;
        synchronized (this) {
            result = (this.isInputServer != isInputServer);
            this.isInputServer = isInputServer;
        }
        if (result && !isInputServer) {
            clipboardManager.onLostInputServer();
        }
        return result;
    }

    /**
     * Sets the index of the server that receives input events; -1 means none.
     */
    public void setInputServer(int inputServerIndex) {
        // This is a session-wide flag. Recording on the top-level window managers is switched only
        // when the session goes from having no input server to having one, or back, and only in
        // multi-window mode.
        final boolean newSessionHasInputServer = (inputServerIndex != -1);
        if (sessionHasInputServer != newSessionHasInputServer) {
            sessionHasInputServer = newSessionHasInputServer;
            if (!settings.isSingleWindowMode()) {
                for (IScreen screen : getScreenManager().getScreens()) {
                    screen.getTopLevelWindowManager().setRecording(sessionHasInputServer);
                }
            }
        }

        // This server takes input only when the index names it and it is not a replay server.
        // Example: serverIndex 2 with inputServerIndex 2 gives true, while inputServerIndex -1
        // gives false for every server.
        final boolean newIsInputServer = (inputServerIndex == serverIndex) && !settings.isReplayServer();
        if (isSetInputEventServer(newIsInputServer)) {
            if (!settings.isSingleWindowMode() && !isHeadless()) {
                // Window presentations are Swing objects, so the change is pushed on the event
                // dispatch thread. Only windows owned by this server whose presentation is a
                // TopLevelWindowJ2D are told.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        List<java.awt.Window> windows = ZOrderManager.getInstance().getZOrder();
                        // Walks the z-order list from its last entry to its first.
                        for (int i = windows.size() - 1; i >= 0; i--) {
                            java.awt.Window window = windows.get(i);
                            if (window instanceof IXClientWindow) {
                                IXClientWindow clientWindow = (IXClientWindow) window;
                                if (clientWindow.getDixWindow().getScreen().getServer() == XServer.this) {
                                    IXWindowPresentation presentation =
                                            clientWindow.getDixWindow().getDDXWindow().getPresentation();
                                    if (presentation instanceof TopLevelWindowJ2D) {
                                        ((TopLevelWindowJ2D) presentation).notifyInputServerChange(newIsInputServer);
                                    }
                                }
                            }
                        }
                    }
                });
            }
            // The XDMCP UI and the idle timers of the system and of each device from getOnDevices
            // are updated only when this server's input state actually flipped.
            globals.getXdmcpManager().updateUI();
            globals.getInputInfo().getIdleTimer().onInputServerChange(newIsInputServer);
            for (DeviceInt dev : globals.getInputInfo().getOnDevices()) {
                dev.getIdleTimer().onInputServerChange(newIsInputServer);
            }
        }
    }

    private int lastCursorSerial;

    private @Nullable XServerDevices serverDevices;

    public @NotNull ScreenManager getScreenManager () {
        return globals.getScreenManager();
    }

    /**
     * settings and sessionID are assigned first because initTransients reads them (single-window
     * mode, session logging, the first screen's title bar). backingStoreDefault must be set before
     * isMemoryMiser chooses the DDX factory. Globals is built last and receives this server before
     * the constructor has finished.
     */
    public XServer(
            @NotNull UUID sessionID,
            @NotNull XSessionElement settings,
            @NotNull ScreenInfo screenInfo,
            @NotNull OriginatingDefaults origDefaults,
            @NotNull XDMCPConfigElement xdmcpConfigElement,
            ColorSchemeElement colorScheme,
            KeyboardMapElement keyboardMap,
            SingleModeRootFrameFactory factory) {

        this.sessionID                          = sessionID;
        this.settings                           = settings;
        this.screenInfo                         = screenInfo;
        this.originatingDefaults                = origDefaults;
        this.xdmcpConfigElement                 = xdmcpConfigElement;

        this.lastRequestTime                    = 0;
        this.requestHandler                     = new RequestHandler();

        initTransients();                       // INTENTIONALLY CALLED BEFORE FIELDS BELOW INITIALIZED

        this.fakeID                             = 0x00000024;
        this.sessionHasInputServer              = false;
        this.screenSaver                        = new ScreenSaver(ScreenSaverBlankingState.DefaultBlanking,
                                                                  ScreenSaverExposureState.DefaultExposures, 0, 0);

        this.extensionManager                   = null;
        this.sprite                             = null;
        this.serverDevices                      = null;

        // WhenMapped and WhenMappedWithUnders both map to WhenMapped. Any other setting maps to
        // NotUseful, which by default makes isMemoryMiser choose the shared DDX layer.
        switch (settings.getBackingStore()) {
        case WhenMapped:
        case WhenMappedWithUnders:
            this.backingStoreDefault= BackingStoreHint.WhenMapped;
            break;
        default:
            this.backingStoreDefault= BackingStoreHint.NotUseful;
            break;
        }

        this.ddxFactory = DDXObjectFactory.build(isMemoryMiser());

        // awakenClients is routed to NoSyncAwaker until the Sync extension exists and
        // enableSyncAwaker is called.
        disableSyncAwaker();

        this.globals = new Globals(this, colorScheme, keyboardMap);
        // Replaces the RootFrameFactoryImpl installed by initTransients. The field is transient,
        // so after deserialization only that default is present.
        this.singleModeRootFrameFactory = factory;
    }

    /**
     * Resets every transient field to its startup value: no executor or sink, index -1, headless
     * true, an empty response queue and a new input queue. It runs from both the constructor and
     * readObject, so it may rely only on non-transient fields such as settings and sessionID.
     */
    private void initTransients() {
        this.shutdown                       = false;
        this.serverIndex                    = -1;
        this.setServerID(null);
        this.executor                       = null;
        this.responseSink                   = null;
        this.responseQueue                  = new ArrayList<XResponseEnvelope>();
        this.headless                       = true;
        this.isSetInputEventServer(false);
        this.serverListeners                = new CopyOnWriteArrayList<XServerListener>();
        this.presentationMetrics            = null;
        this.rawInputEventQueue             = buildInputEventQueue();
        this.pointerMotionSynchronizer      = new PointerMotionSynchronizer();
        unrealizeManager                    = new UnrealizeManager();
        // Presentation metrics are created only when the JVM has a display; in a headless JVM
        // getPresentationMetrics returns null.
        if (!GraphicsEnvironment.isHeadless()) {
            this.presentationMetrics        = new PresentationMetrics(
                    (settings.isSingleWindowMode()
                        ? PresentationMetrics.ServerMode.SINGLE_WINDOW_MODE
                        : PresentationMetrics.ServerMode.MULTI_WINDOW_MODE),
                    (settings.isLogSessionActivity() ? SessionLogHelper.formatSessionID(sessionID) : null),
                    settings.getScreens().get(0).isHideTitleBar()
            );
        }

        // Runs on every construction and every deserialization; calcServerEmergencyMB supplies the
        // size.
        allocateEmergencyMemory();

        this.singleModeRootFrameFactory     = new RootFrameFactoryImpl();

        // The accessor hands scheduling to this server's executor, so the shared pixmap manager
        // can schedule work only after setExecutor.
        this.sharedPixmapManager = new SharedPixmapManager(new SharedPixmapManagerAccessor() {
            @Override
            public void execute(Runnable r, long delay, TimeUnit unit) {
                getExecutor().execute(r, delay, unit);
            }

            @Override
            public void assertExecutorThread() {
                assert ThreadUtil.isXServer();
            }

            @Override
            public long getMilliTime() {
                return Time.milliTime();
            }
        });
    }

    private RawInputEventQueue buildInputEventQueue() {
        // Example: a property value of 10 gives a coalescing queue with a 10 ms delay, while 7
        // gives the plain queue, which forwards every event as it arrives.
        return (SystemProperties.PointerMotionDelay.getInteger() >= 8)
                ? new CoalescingRawInputEventQueue()
                : new RawInputEventQueue();
    }

    public void allocateEmergencyMemory() {
        MemoryUtil.allocateEmergencyMemory(calcServerEmergencyMB(SystemProperties.EmergencyMB.getInteger()));
    }

    /**
     * Calculates the amount of memory reserved for X11 server sessions on server
     * @param configuredMB configured MB
     * @return MB value to be allocated
     */
    protected static int calcServerEmergencyMB(int configuredMB) {
        final int result;
        // A negative configured value means the size is derived from the heap. With a 2048 MB max
        // heap, 0.005 × 2048 = 10.24, which rounds to 10 MB; with 8192 MB, 40.96 rounds to 41 and
        // is clamped to 20. A configured 50 also becomes 20, and a configured 0 stays 0.
        if (configuredMB < 0) {
            long max = Runtime.getRuntime().maxMemory();
            result = Math.round(RESERVE_DEFAULT_ALLOCATION * max / (float)MEGABYTES);
        } else {
            result = configuredMB;
        }

        // if the value calculated or provided is lower than 0, then turn it into 0
        // if the value is higher than 20 then turn it into 20
        return Math.min(20, Math.max(result, 0));
    }

    // Call after settings and Backing Store Hint established
    private boolean isMemoryMiser() {
        final String defaultDDX = "unique";
        final String sharedDDX = "shared";
        String layer = SystemProperties.DDXLayer.get();
        // An explicit DDX layer property overrides the default derived from the backing store.
        if (layer == null) {
            // Default: When Backing Store NotUseful then use sharedDDX else defaultDDX
            layer = (backingStoreDefault == BackingStoreHint.NotUseful) ? sharedDDX : defaultDDX;
        }

        // Only the value "shared", in any letter case, turns on memory-miser mode. Example: with
        // no property and backing store WhenMapped, the layer is "unique" and the result is false.
        return layer.equalsIgnoreCase(sharedDDX);
    }

    private static final Logger logger = LogManager.getLogger();
    private static final Logger protoErrorLogger = LogManager.getLogger("XProtocolErrorLogging_XServer");
    private static final Logger protocolDebugLogger = LogManager.getLogger("XProtocolDebugTracing_XServer");

    /**
     * The order matters. The server client must exist before the screens, the sprite needs screen
     * 0, input devices need the sprite, and root windows are initialized before they are mapped.
     * The clipboard manager is built last, so it stays null until init completes.
     */
    public void init() {
        initServerClient();

        this.globals.getScreenManager().init();

        // Init the boot cursor
        IScreen currentScreen = this.globals.getScreenManager().getScreens().get(0);
        this.sprite = new Sprite(currentScreen, this.globals.getCurrentTime());

        // We need the sprite object to be present in order to notify it for some operations, like [re]moving devices,
        // hence the need to init the params AFTER creating it.
        this.initInputDevices();

        this.globals.getScreenManager().initRootWindows();

        this.globals.getScreenManager().mapRootWindows();

        initExtensions();

        clipboardManager = new ClipboardManager(this);
    }

    // Initialize input devices from defaults
    public void initInputDevices() {
        this.globals.resetInputDevices(this.globals.getDefaultInputInfoBuilder());
    }

    protected void initServerClient() {
        // Registers the internal server client under fakeID; start and shutdown later write their
        // pseudo events to this client.
        globals.getClientManager().createServerClient(this, fakeID);
    }

    public void initExtensions() {
        // Any extensions from an earlier call are closed first, so calling this again replaces the
        // old extension set instead of leaving it open.
        shutdownExtensions();

        extensionManager = new ExtensionManagerForServer(this);
        extensionManager.initExtensions();

        // ** Register system counters needed by secondary events ** //
        globals.registerSystemCounters();

        // ** Create serverDevices object ** //
        InputInfo inputInfo = getGlobals().getInputInfo();
        XInputExtension xInputExtension = extensionManager.getXInputExtension();
        // Slave devices are looked up by the IDs the XInput extension reports, narrowed to a byte;
        // without XInput, both slave entries are null.
        this.serverDevices = new XServerDevices(
                inputInfo.getPointer(),
                inputInfo.getKeyboard(),
                (xInputExtension == null)
                        ? null
                        : inputInfo.findDevice((byte)xInputExtension.getSlavePointerDeviceID()),
                (xInputExtension == null)
                        ? null
                        : inputInfo.findDevice((byte)xInputExtension.getSlaveKeyboardDeviceID())
        );
    }

    /**
     * Always ends by writing one PseudoRawServerStartedEvent to the server client. The event
     * carries either the built-in font collections and client states, or an internal error when a
     * RuntimeException was thrown on the way.
     */
    public void start() {
        String[] fontIDs = null;
        RawCLIENT_STATE[] clientStates = null;
        RXError error = null;
        try {
            try {
                List<String> builtInFontCollectionIds = new ArrayList<String>();
                // Only built-in collections backed by a directory that exists on disk are
                // reported, each by its id string.
                for (FontCollectionElement element : BuiltInFontFactory.BUILT_IN_FONT_COLLECTION_ELEMENTS) {
                    DirectoryFontCollectionElement directoryElement = element.getDirectoryConfig();
                    if (directoryElement != null) {
                        File directory = new File(directoryElement.getDirectory());
                        if (directory.exists()) {
                            builtInFontCollectionIds.add(element.getId().toString());
                        }
                    }
                }
                fontIDs = builtInFontCollectionIds.toArray(new String[builtInFontCollectionIds.size()]);

                List<RawCLIENT_STATE> states = new ArrayList<RawCLIENT_STATE>();
                for (Client client : getClientManager()) {
                    // The server client itself is left out, and each flag is 1 or 0. Example: a
                    // client that is gone but not closed or destroyed gives (index, sequence, 1,
                    // 0, 0).
                    if (!client.isServerClient()) {
                        states.add(new RawCLIENT_STATE(client.getClientIndex(),
                                client.getSequence(),
                                client.isClientGone() ? 1 : 0,
                                client.isClientClosed() ? 1 : 0,
                                client.isClientDestroyed() ? 1 : 0));
                    }
                }
                clientStates = states.toArray(new RawCLIENT_STATE[states.size()]);

                // The shared pixmap manager starts here only when its system property is true, yet
                // shutdown stops it in every case.
                if (SystemProperties.SharedPixmapManagerStart.isTrue()) {
                    sharedPixmapManager.start();
                }
            } catch (RuntimeException e) {
                error = new RXInternalError();
                logger.warn("Caught exception while starting X server: ", e);
            }
        } finally {
            if (error != null) {
                getClientManager().getServerClient().writeEvent(new PseudoRawServerStartedEvent(error));
            } else {
                assert fontIDs != null;
                assert clientStates != null;
                getClientManager().getServerClient().writeEvent(new PseudoRawServerStartedEvent(fontIDs, clientStates));
            }
        }
    }

    private void shutdownExtensions() {
        if (extensionManager != null) {
            extensionManager.closeDownExtensions();
        }
    }

    /**
     * Returns null when the Sync extension is absent. Otherwise the counter takes its ID from the
     * server client's fakeClientID and is registered as a resource of that client before the
     * extension is told about it.
     */
    public @Nullable SystemCounter createSystemCounter(long initialValue, @NotNull String name, long resolution) {
        SystemCounter result = null;
        SyncExtension extension = getExtensionManager().getSyncExtension();

        if (extension != null) {
            Client serverClient = getGlobals().getClientManager().getServerClient();
            result = new SystemCounter(new CounterID(serverClient.fakeClientID().value()), initialValue, name, resolution);
            SyncCreateCounterRequest.createCounterResource(serverClient, result);
            extension.addSystemCounter(result);
        }

        return result;
    }

    /**
     * Requires the Sync extension. It undoes createSystemCounter by freeing the counter's XID from
     * the server client and then removing the counter from the extension.
     */
    public void destroySystemCounter(@NotNull SystemCounter counter) {
        SyncExtension extension = getExtensionManager().getSyncExtension();
        assert extension != null;
        getGlobals().getClientManager().getServerClient().freeResource(counter.getXID());
        extension.removeSystemCounter(counter);
    }


    @Override
    public String toString() {
        return "Xserver" + '(' +
                getServerID() +
                ')';
    }

    public @NotNull ServerClientManager getClientManager() {
        return globals.getClientManager();
    }

    public boolean isShutdown() {
        return shutdown;
    }

    /**
     * Runs only once; later calls return at once. The flag is set before any teardown so
     * forwardReply drops all output except the final shutdown event. The finally block writes that
     * event even if a step throws, and any throwable is logged rather than rethrown.
     */
    public void shutdown(@Nullable RXMsg reason) {
        if (shutdown) {
            // already shut down
            return;
        }
        try {
            shutdown = true;

            // An error dialog is shown only for a non-null reason while a display is attached, and
            // never for DisplayInUseError; it is posted to the event dispatch thread.
            if (reason != null && !isHeadless() && !(reason instanceof DisplayInUseError)) {
                final RXMsg theReason = reason;
                final String title = getGlobals().getRootWindowTitle();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(null, theReason.getMessage(), title, JOptionPane.ERROR_MESSAGE);
                    }
                });
            }

            sharedPixmapManager.stop();

            // Clears the input server before clients close, so idle timers, the clipboard and
            // window presentations all see this server lose input.
            setInputServer(-1);

            getGlobals().getClientManager().closeDownAllClients();

            // Going headless after the clients are closed unrealizes every remaining window and
            // removes this server from the tracker.
            setHeadless(true);

            getGlobals().getScreenManager().close();

            // Resets the focus time recorded for this server's ID to 0.
            ViewFocusTime.getInstance().setFocusTime(getServerID(), 0);

            getGlobals().unregisterSystemCounters();

            getGlobals().getInputInfo().closeDownDevices();

            getGlobals().getLocalImeDataCollector().shutdown();

            shutdownExtensions();
        } catch (Throwable e) {
            logger.warn("Caught exception while shutting down X server: ", e);
        } finally {
            getClientManager().getServerClient().writeEvent(new PseudoRawShutdownEvent(reason));
        }
    }

    /**
     * Routes one raw response. Events, replies and errors become envelopes stamped with
     * serverIndex; any other kind leaves the envelope null. With a sink, the envelope is
     * dispatched on the executor; before the sink is set it waits in responseQueue; otherwise it
     * is logged and dropped.
     */
    public void forwardReply(@NotNull IRawResponse response) {
        // After shutdown, only the PseudoRawShutdownEvent written by shutdown gets through. Other
        // responses are dropped and logged only at debug level.
        if (shutdown && !(response instanceof PseudoRawShutdownEvent)) {
            if (logger.isDebugEnabled()) {
                final ProtocolDebugContext context = getContext();
                context.indent = LogIndent.EXCEPTION.getIndent();
                context.verbose = isVerboseDebugLogging();
                logger.debug("Dropping response due to server shutdown:" + Platform.LINE_SEPARATOR +
                             response.debugString(context));
            }
        } else {
            XResponseEnvelope envelope = null;
            if (response instanceof RawEvent) {
                envelope = XEventVector.getDefault().createEnvelope(serverIndex, (RawEvent) response);
            } else if (response instanceof RawReply) {
                envelope = XReplyVector.getDefault().createEnvelope(serverIndex, (RawReply)response);
            } else if (response instanceof RawError) {
                envelope = XErrorVector.getDefault().createEnvelope(serverIndex, (RawError)response);
            }
            if (responseSink != null) {
                getExecutor().dispatchAndRelease(responseSink, envelope);
            } else if (responseQueue != null) {
                responseQueue.add(envelope);
            } else {
                final ProtocolDebugContext context = getContext();
                context.indent = LogIndent.EXCEPTION.getIndent();
                context.verbose = isVerboseDebugLogging();
                logger.error("Dropping response due to no response sink:" + Platform.LINE_SEPARATOR +
                             response.debugString(context));
            }
        }
    }

    public void forwardSwingEvent(IRawResponse event) {
        // Swing-side events go through the input queue instead of straight to forwardReply, so
        // they run on the executor in order with requests.
        queueInputEvent(new ForwardInputEventRunnable(this, event));
    }

    /**
     * Queues the runnable instance to forward the UI event to the client
     * @param eventRunnable Runnable instance that forwards the UI event
     */
    public void queueInputEvent(Runnable eventRunnable) {
        // Goes through the queue chosen by buildInputEventQueue, which may hold back configure
        // notifications for a short delay.
        rawInputEventQueue.add(eventRunnable);
    }

    public boolean isHeadless() {
        return headless;
    }

    /**
     * Does nothing if the flag is unchanged. Otherwise every realized window is unrealized under
     * the old flag, and the unrealizes are flushed per screen. The flag then flips and the same
     * windows are realized again, so their DDX surfaces match the new mode.
     */
    public void setHeadless(boolean aHeadlessFlag) {
        if (headless == aHeadlessFlag) {
            // No change in headless state
            return;
        }
        ScreenManager screenManager = globals.getScreenManager();

        final IVisitWindow unrealizeFunc = new IVisitWindow() {
            @Override
            public @NotNull WalkTree visit(@NotNull Window child, Object data) {
                if (child.isRealizedIO()) {
                    child.getVisibleSurface().ddxUnrealizeWindow();
                }
                return WalkTree.WalkChildren;
            }
        };

        for (IScreen screen : screenManager.getScreens()) {
            // Unrealize starting with the root window, before the headless flag changes.
            screen.getRootWindow().walkTree(unrealizeFunc, null);
            screen.getRootWindow().getVisibleSurface().ddxFlushUnrealizes();
        }

        headless = aHeadlessFlag;

        final IVisitWindow realizeContainerFunc = new IVisitWindow() {
            @Override
            public @NotNull WalkTree visit(@NotNull Window child, Object data) {
                if (child.isRealizedIO()) {
                    child.getVisibleSurface().ddxRealizeWindow(true);
                    // Only when a display is now attached are presentations marked fully dirty, so
                    // they repaint.
                    if (!headless) {
                        child.getVisibleSurface().getPresentation().dirtyAll();
                    }
                }
                return WalkTree.WalkChildren;
            }
        };

        for (IScreen screen : screenManager.getScreens()) {
            // Realize again, walking the tree backwards, after the headless flag changed.
            screen.getRootWindow().walkTreeBackwards(realizeContainerFunc, null);
        }

        // Needs the sprite built by init, so a server must be initialized before it leaves
        // headless mode.
        if (!headless) {
            // We've just realized everything on the screen, so reset the cursor.
            assert sprite != null;
            sprite.refreshCursor();
        }

        // The tracker holds only servers that have a display.
        if (headless) {
            XServerTracker.getInstance().unregisterXServer(this);
        }
        else {
            XServerTracker.getInstance().registerXServer(this);
        }

        globals.getXdmcpManager().updateUI();
    }

    public void setExecutor(@NotNull NioExecutor executor) {
        this.executor = executor;
    }

    @Override
    public @NotNull NioExecutor getExecutor() {
        assert this.executor != null;
        return executor;
    }

    @Override
    public void setResponseSink(@Nullable EnvelopeHandler<XResponseEnvelope> responseSink) {
        this.responseSink = responseSink;
    }

    public byte[] dematerialize() throws IOException {
        return Transporter.dematerialize(this);
    }

    /**
     * Holds the server being serialized or deserialized on the current thread, so a second XServer
     * reached inside the same object graph is caught; the finally blocks clear it.
     */
    private static final ThreadLocal<XServer> serializingXServer = new ThreadLocal<XServer>();

    private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
        // Protect against accidental recursive object graph serialization.
        checkForNestedSerialize(out, serializingXServer.get());

        try {
            serializingXServer.set(this);

            // Writes only non-transient fields. The executor, sink, queues and other transient
            // state are rebuilt by initTransients when the object is read back.
            out.defaultWriteObject();
        } finally {
            serializingXServer.set(null);
        }
    }

    private void checkForNestedSerialize(ObjectOutputStream out, XServer nestedServer) throws IOException {
        if (nestedServer != null) {
            try {
                // Reads a private field of ObjectOutputStream by reflection to log the
                // serialization path. If the field is missing or inaccessible, that failure is
                // logged at trace level and the IOException below is still thrown.
                Field debugInfoStack = ObjectOutputStream.class.getDeclaredField("debugInfoStack");
                debugInfoStack.setAccessible(true);
                Object value = debugInfoStack.get(out);
                if (value != null) {
                    logger.error("Serialization stack:" + Platform.LINE_SEPARATOR + value.toString());
                }
            } catch (Exception e) {
                logger.trace("Serialization stack data is not available", e);
            }
            throw new IOException("Nested serialization of XServer objects; we're serializing " +
                                  this.toString() +
                                  " inside " + nestedServer.toString());
        }
    }

    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Protect against accidental recursive object graph deserialization.
        checkForNestedDeserialize(serializingXServer.get());

        try {
            serializingXServer.set(this);

            in.defaultReadObject();

            // Rebuilds transient state after the fields are read: no executor or sink, index -1,
            // headless true and a new response queue. The restored server therefore has to be
            // given an executor and index again before use.
            initTransients();
        } finally {
            serializingXServer.set(null);
        }
    }

    private void checkForNestedDeserialize(XServer nestedServer) throws IOException {
        if (nestedServer != null) {
            throw new IOException("Nested deserialization of XServer objects");
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Compares only fields not marked OmitFromEqualsAndHashCode; a nullable field matches when
        // both sides are null.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        XServer that = (XServer) obj;

        return fakeID == that.fakeID &&
                sessionHasInputServer == that.sessionHasInputServer &&
                lastRequestTime == that.lastRequestTime &&
                closeXSessionArtificially == that.closeXSessionArtificially &&
                tracing == that.tracing &&
                lastCursorSerial == that.lastCursorSerial &&
                settings.equals(that.settings) &&
                xdmcpConfigElement.equals(that.xdmcpConfigElement) &&
                screenInfo.equals(that.screenInfo) &&
                originatingDefaults.equals(that.originatingDefaults) &&
                globals.equals(that.globals) &&
                screenSaver.equals(that.screenSaver) &&
                sessionID.equals(that.sessionID) &&
                backingStoreDefault.equals(that.backingStoreDefault) &&
                (sprite != null ? sprite.equals(that.sprite) : that.sprite == null) &&
                (extensionManager != null ? extensionManager.equals(that.extensionManager) : that.extensionManager == null) &&
                (clipboardManager != null ? clipboardManager.equals(that.clipboardManager) : that.clipboardManager == null) &&
                (serverDevices != null ? serverDevices.equals(that.serverDevices) : that.serverDevices == null);
    }

    @Override
    public int hashCode() {
        int result;
        result = settings.hashCode();
        result = 31 * result + xdmcpConfigElement.hashCode();
        result = 31 * result + screenInfo.hashCode();
        result = 31 * result + originatingDefaults.hashCode();
        result = 31 * result + (sprite != null ? sprite.hashCode() : 0);
        result = 31 * result + (extensionManager != null ? extensionManager.hashCode() : 0);
        result = 31 * result + fakeID;
        result = 31 * result + (sessionHasInputServer ? 1 : 0);
        result = 31 * result + globals.hashCode();
        result = 31 * result + screenSaver.hashCode();
        result = 31 * result + sessionID.hashCode();
        // The long time is cast to int, which keeps its low 32 bits. Every field used here is also
        // compared in equals, so equal servers get equal hashes.
        result = 31 * result + (int)lastRequestTime;
        result = 31 * result + backingStoreDefault.hashCode();
        result = 31 * result + (clipboardManager != null ? clipboardManager.hashCode() : 0);
        result = 31 * result + (closeXSessionArtificially ? 1 : 0);
        result = 31 * result + (tracing ? 1 : 0);
        result = 31 * result + lastCursorSerial;
        result = 31 * result + (serverDevices != null ? serverDevices.hashCode() : 0);
        return result;
    }

    public int getServerIndex() {
        return serverIndex;
    }

    public void setServerIndex(int index) {
        // Until this is called, response envelopes carry -1 and setInputServer never matches this
        // server.
        this.serverIndex = index;
    }

    public synchronized void setServerID(@Nullable UUID serverID) {
        this.serverID = serverID;
    }

    public @Nullable synchronized UUID getServerID() {
        return serverID;
    }

    public final boolean isPermitX11R3Bugs() {
        return getSettings().isPermitX11R3BugsEnabled();
    }
    public final void setPermitX11R3Bugs(boolean value) {
        getSettings().setPermitX11R3BugsEnabled(value);
    }

    public final boolean isCTextUTF8EncodingDisabled() {
        return getSettings().isCTextUTF8EncodingDisabled();
    }
    public final void setCTextUTF8EncodingDisabled(boolean value) {
        getSettings().setCTextUTF8EncodingDisabled(value);
    }

    public @NotNull XSessionElement getSettings() {
        return settings;
    }

    public @NotNull ExtensionManagerForServer getExtensionManager() {
        assert this.extensionManager != null;
        return extensionManager;
    }

    public @NotNull XServerDevices getServerDevices() {
        assert serverDevices != null;
        return serverDevices;
    }

    public void addServerListener(XServerListener listener) {
        serverListeners.add(listener);
    }

    public void removeServerListener(XServerListener listener) {
        serverListeners.remove(listener);
    }

    public @Nullable PresentationMetrics getPresentationMetrics() {
        return presentationMetrics;
    }

    public void fireRootClosing() {
        final XServerNotification notify = new XServerNotification(this);
        // Every listener receives the same notification object, and the copy-on-write list lets a
        // listener remove itself during the loop.
        for (XServerListener listener : serverListeners) {
            listener.serverClosing(notify);
        }
    }

    public boolean isCloseXSessionArtificially() {
        return closeXSessionArtificially;
    }

    public void setCloseXSessionArtificially(boolean shouldCloseXSessionArtificially) {
        closeXSessionArtificially = shouldCloseXSessionArtificially;
    }

    public void setTracing(boolean tracing) {
        this.tracing = tracing;
    }

    public boolean isTracing() {
        return tracing;
    }

    public final void awakenClients() {
        syncAwaker.awakeClients();
    }

    /**
     * Routes {@link #awakenClients()} to the Sync extension, which must already be initialized.
     */
    public final void enableSyncAwaker() {
        assert extensionManager != null;
        SyncExtension ext = extensionManager.getSyncExtension();
        assert ext != null;
        // From here on, awakenClients goes to the Sync extension until disableSyncAwaker is
        // called.
        syncAwaker = ext;
    }

    public final void disableSyncAwaker() {
        syncAwaker = NoSyncAwaker.instance;
    }

    public @NotNull Sprite getSprite() {
        assert sprite != null;
        return sprite;
    }

    public SingleModeRootFrameFactory getSingleModeRootFrameFactory() {
        return singleModeRootFrameFactory;
    }

    public void setSingleModeRootFrameFactory(SingleModeRootFrameFactory singleModeRootFrameFactory) {
        this.singleModeRootFrameFactory = singleModeRootFrameFactory;
    }

    public boolean isGLXIndirectServer(){
        GLXExtensionElement glxExtension = settings.getGLXExtension();
        // Indirect GLX applies only when the extension is enabled and direct rendering is not
        // forced.
        return glxExtension.isEnabled() && !glxExtension.isDirectRenderingForced();
    }

    public UnrealizeManager getUnrealizeManager() {
        return unrealizeManager;
    }

    public int getNextCursorSerial() {
        // Pre-increment, so the first call returns 1, then 2, and so on.
        return ++lastCursorSerial;
    }

    public void logRequest(@NotNull RawRequest request) {
        // The debug string is built only when the protocol debug logger is at debug level.
        if (isDebugLoggingProtocol()) {
            final ProtocolDebugContext context = getContext();
            context.indent = LogIndent.REQUEST.getIndent();
            context.verbose = isVerboseDebugLogging();
            logProtocol(Platform.LINE_SEPARATOR + request.debugString(context));
        }
    }

    /**
     * Writes to two independent loggers: protocol debug output when that logger is at debug level,
     * and the protocol error logger when the session settings enable it. Both can fire for the
     * same error.
     */
    public void logError(@NotNull IRawError error, String description) {
        if (isDebugLoggingProtocol()) {
            final ProtocolDebugContext context = getContext();
            context.indent = LogIndent.ERROR.getIndent();
            context.verbose = isVerboseDebugLogging();
            logProtocol(Platform.LINE_SEPARATOR + error.debugString(context, description));
        }

        if (isProtoErrorLoggingEnabled()) {
            logProtoError(error, description);
        }
    }

    public void logReply(@NotNull IRawReply reply, OpCode opCode) {
        if (isDebugLoggingProtocol()) {
            final ProtocolDebugContext context = getContext();
            context.indent = LogIndent.REPLY.getIndent();
            context.verbose = isVerboseDebugLogging();
            logProtocol(Platform.LINE_SEPARATOR + reply.debugString(context, opCode));
        }
    }

    public void logEvent(@NotNull IRawEvent error) {
        if (isDebugLoggingProtocol()) {
            final ProtocolDebugContext context = getContext();
            context.indent = LogIndent.EVENT.getIndent();
            context.verbose = isVerboseDebugLogging();
            logProtocol(Platform.LINE_SEPARATOR + error.debugString(context));
        }
    }

    private void logProtoError(@NotNull IRawError error, String description) {
        final ProtocolDebugContext context = getContext();
        context.indent = LogIndent.ERROR.getIndent();
        context.verbose = true; // force verbose mode to log error with all details
        protoErrorLogger.info(Platform.LINE_SEPARATOR + error.debugString(context, description));
    }

    public void logProtocol(String data) {
        protocolDebugLogger.debug(data);
    }

    private boolean isProtoErrorLoggingEnabled() {
        return settings.isLogProtocolErrors();
    }

    public boolean isDebugLoggingProtocol() {
        return protocolDebugLogger.isDebugEnabled();
    }

    public boolean isVerboseDebugLogging() {
        return LogUtil.isVerboseLogger(logger);
    }

    public SharedPixmapManager getSharedPixmapManager() {
        return sharedPixmapManager;
    }

    /**
     * Hands UI event runnables to the executor thread in arrival order. At most one flush task is
     * pending at a time: an add schedules one only when it finds the list empty, and that flush
     * drains everything added until the list is empty again.
     */
    private class RawInputEventQueue {
        private final @NotNull LinkedList<Runnable>  eventRunnables;
        private final @NotNull FlushRunner           flushRunner;

        public RawInputEventQueue() {
            this.eventRunnables     = new LinkedList<Runnable>();
            this.flushRunner        = new FlushRunner();
        }

        /**
         * Adds the runnable event to the pending queue
         * @param eventRunnable the runnable that forwards the event
         */
        public void add(Runnable eventRunnable) {
            forwardRunnable(eventRunnable);
        }

        protected final void forwardRunnable(Runnable eventRunnable) {
            boolean needFlush;
            synchronized (this) {
                // A flush is only scheduled when the queue was empty
                needFlush = eventRunnables.isEmpty();
                eventRunnables.add(eventRunnable);
            }

            // Example: three adds before the executor runs schedule one flush, which runs all
            // three in order.
            if (needFlush) {
                // Flush the queued events on the executor thread.
                try {
                    getExecutor().execute(flushRunner);
                } catch (RejectedExecutionException e) {
                    // this exception will occur if the executor has shutdown
                    logger.info("UI event occurred after executor has shutdown", e);
                    synchronized (this) {
                        // Clearing the list lets the next add find it empty and try to schedule
                        // again, instead of waiting on a flush that will not run.
                        eventRunnables.clear();
                    }
                }
            }
        }

        /**
         * The lock is held only while taking the next runnable, so a runnable may add events
         * during the flush; the loop keeps polling until nothing is left. The RequestHandler also
         * calls this directly, so a flush task scheduled earlier may find the list already empty.
         */
        private void flush() {
            assert getExecutor().isExecutorThread();
            for (;;) {
                Runnable eventRunnable;
                synchronized (this) {
                    eventRunnable = eventRunnables.pollFirst();
                }

                if (eventRunnable == null) {
                    break;
                }
                eventRunnable.run();
            }
        }

        private class FlushRunner implements Runnable {

            @Override
            public void run() {
                flush();
            }

        }
    }

    /**
     * Holds back configure notifications for one window and forwards only the newest after the
     * delay. Each coalescible event replaces the saved one, and one timer is started per run. The
     * saved event is pushed into the base queue by the timer, or earlier by the next
     * non-coalescible event that is not a ForwardInputEventRunnable.
     */
    private class CoalescingRawInputEventQueue extends RawInputEventQueue {
        private final int delay;
        private Runnable savedEvent = null;
        private int coalescedCount = 0;
        private @Nullable ScheduledFuture<Void> timedForwardRunnable = null;

        private CoalescingRawInputEventQueue() {
            super();
            // The delay is at least 8 ms, even if the property is lower.
            delay = Math.max(8, SystemProperties.PointerMotionDelay.getInteger());
        }

        private void discardSavedEvent() {
            savedEvent = null;
        }

        private void saveEvent(Runnable event) {
            // Counts every event saved since the last forward, including the one that is finally
            // sent.
            ++coalescedCount;
            discardSavedEvent();
            savedEvent = event;
        }

        private void forwardSavedEvent() {
            if (savedEvent != null) {
                if (savedEvent instanceof RwmEventBridge.BaseRwmRunnable) {
                    logger.trace("Forwarding saved event, coalesced from {} event(s)", coalescedCount);
                }
                // The saved event enters the base queue through forwardRunnable, which may
                // schedule a flush; the count then restarts at 0.
                forwardRunnable(savedEvent);
                discardSavedEvent();
                coalescedCount = 0;
            }
        }

        private void scheduleTimedForward() {
            if (timedForwardRunnable == null) {
                logger.trace("Scheduling forward event for {} ms from now", delay);
                // The future is kept so cancelTimedForward can stop it when a later event forces
                // the saved one out early.
                timedForwardRunnable = getExecutor().execute(buildForwardRunnable(), delay, TimeUnit.MILLISECONDS);
            } else {
                logger.warn("Forward event is already scheduled.");
            }
        }

        private Runnable buildForwardRunnable() {
            return !logger.isTraceEnabled()
                    ? new TimedForwardAction()
                    : new TracedTimedForwardAction();
        }

        private void cancelTimedForward() {
            if (timedForwardRunnable != null) {
                logger.debug("Canceling forward event action");
                // cancel(false) leaves an action that is already running alone; the action and add
                // both hold the queue lock.
                timedForwardRunnable.cancel(false);
                timedForwardRunnable = null;
            }
        }

        private class TimedForwardAction implements Runnable {
            @Override
            public void run() {
                synchronized (CoalescingRawInputEventQueue.this) {
                    // The future is cleared before forwarding, so the next coalescible add
                    // schedules a new timer.
                    timedForwardRunnable = null;
                    forwardSavedEvent();
                }
            }

            @Override
            public String toString() {
                return "TimedForwardAction";
            }
        }

        private class TracedTimedForwardAction extends TimedForwardAction {
            private final long startTime = Time.milliTime();

            @Override
            public void run() {
                super.run();
                logger.trace("Timed action ran after {} ms", (Time.milliTime() - startTime));
            }
        }

        @Override
        public synchronized void add(Runnable eventRunnable) {
            // Example for window A: three configure notifications within the delay each replace
            // the saved one, and only the first schedules the timer. When the timer fires, the
            // third is forwarded with coalescedCount 3.
            if (isCoalescible(eventRunnable)) {
                saveEvent(eventRunnable);

                // Schedule forwarding event only if the timed action is not already present in the queue
                if (timedForwardRunnable == null) {
                    scheduleTimedForward();
                }
            } else {
                // Forwarded input events leave the saved event and its timed forward in place.
                if (!(eventRunnable instanceof ForwardInputEventRunnable)) {
                      // Any other non-coalescible runnable first forces out the saved event, so
                      // the saved event stays ahead of the new one.
                      cancelTimedForward();
                      forwardSavedEvent();
                }
                if (savedEvent instanceof RwmEventBridge.BaseRwmRunnable) {
                    logger.trace("Forwarding current event (was not coalescible)");
                }
                forwardRunnable(eventRunnable);
            }
        }

        private boolean isCoalescible(Runnable eventRunnable) {
            boolean result;
            // Only configure notifications for the same window are coalesced

            if (eventRunnable instanceof RwmEventBridge.ConfigureNotifyRunnable) {
                // With nothing saved, any configure notification starts a new run; otherwise it
                // must target the saved event's window. The cast holds because saveEvent is
                // reached only for configure notifications.
                if (savedEvent == null) {
                    result = true;
                }
                else {
                    RwmEventBridge.ConfigureNotifyRunnable savedConfig = (RwmEventBridge.ConfigureNotifyRunnable)savedEvent;
                    RwmEventBridge.ConfigureNotifyRunnable thisConfig = (RwmEventBridge.ConfigureNotifyRunnable)eventRunnable;
                    result = thisConfig.isSameWindow(savedConfig);
                }
            } else {
                result = false;
            }

            return result;
        }
    }

    /**
     * Handles each request envelope on the executor. It drains the responses queued before the
     * first request, flushes pending input events, and then runs the request unless the server has
     * shut down.
     */
    private class RequestHandler extends AbstractEnvelopeHandler<XRequestEnvelope> implements Serializable {
        @Override
        public EnvelopeHandler<XRequestEnvelope> handle(final @NotNull XRequestEnvelope envelope) {

            // Once a request other than the start-server pseudo request arrives,
            // send the queued responses to the response sink.
            if (responseQueue != null && !envelope.isRequest(OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOStartServer)) {
                List<XResponseEnvelope> savedResponseQueue = responseQueue;
                // The field is nulled before dispatching, so forwardReply never queues a response
                // again after this point.
                responseQueue = null;

                for (XResponseEnvelope savedEnvelope : savedResponseQueue) {
                    getExecutor().dispatchAndRelease(responseSink, savedEnvelope);
                }
            }

            // Make sure any events with a serial number lower than the one on the current request
            // go out to the client before the reply to this request.
            rawInputEventQueue.flush();

            if (!shutdown) {
                // A new runner is built for each request and runs synchronously on the calling
                // thread.
                final RawRequestRunner runner = new RawRequestRunner(XServer.this, envelope.getRequest());
                runner.run();
            } else {
                // Requests that arrive after shutdown are dropped; every one except the shutdown
                // pseudo request is logged at debug level.
                if (!envelope.isPseudo(PseudoRequestsOpCode.PSEUDOShutdown)) {
                    // For all requests except for pseudoshutdown, log that the request was dropped.
                    logDroppedRequest(envelope);
                }
            }

            return null;
        }

        private void logDroppedRequest(@NotNull XRequestEnvelope envelope) {
            if (logger.isDebugEnabled()) {
                final ProtocolDebugContext context = getContext();
                context.indent = LogIndent.EXCEPTION.getIndent();
                context.verbose = LogUtil.isVerboseLogger(protocolDebugLogger);
                logger.debug("Dropping request due to server shutdown:" + Platform.LINE_SEPARATOR +
                             envelope.getRequest().debugString(context));
            }
        }

        @Override
        public @NotNull String toString() {return "XServer.RequestHandler";}
    }

}
