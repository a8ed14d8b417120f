package com.meldavex.rx.xclients.rwm;

import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.general.ConnectionLostError;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xclients.BaseClient;
import com.meldavex.rx.xclients.connection.DisconnectedException;
import com.meldavex.rx.xclients.connection.ErrorReplyException;
import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.lib.Xlib;
import com.meldavex.rx.xclients.protocol.datatypes.SETofEVENTBuilder;
import com.meldavex.rx.xclients.rwm.hints.ExtendedHintsDecorator;
import com.meldavex.rx.xclients.rwm.hints.HintsManager;
import com.meldavex.rx.xclients.rwm.hints.ICCCMHintsDecorator;
import com.meldavex.rx.xclients.rwm.hints.MotifHintsDecorator;
import com.meldavex.rx.xclients.rwm.widget.Widget;
import com.meldavex.rx.xclients.rwm.widget.WidgetFactory;
import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.error.IRawError;
import com.meldavex.rx.xserver.clientconnector.error.RawError;
import com.meldavex.rx.xserver.clientconnector.error.RawErrorWithBadID;
import com.meldavex.rx.xserver.clientconnector.event.RawConfigureRequestEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawMapRequestEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMActivateNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMConfigureNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMDeactivateNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMConfigureTopWindowRequest;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMDismissTransientsRequest;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMSyncStackingRequest;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.dix.windowmgr.WMHints;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.LogIndent;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The Reflection X window manager client.  It redirects the root window's substructure,
 * manages top-level client windows and runs scheduled tasks from its event loop.
 */
public class RWM extends BaseClient implements ITaskScheduler {
    private static final Logger logger = LogManager.getLogger();

    public static final String WINDOW_MANAGER_NAME = "Reflection X Window Manager";

    public static final int NONE = -1;

    // The X library used for all requests made by the window manager.
    private Xlib xlib;

    private int rootWindowID = 0;
    private IWindowManager windowManager;
    private WidgetFactory widgetFactory;
    private HintsManager hintsManager;

    /**
     * Tasks waiting to run on the event loop. The head of the queue is the task that eventLoop
     * bounds its wait by. PriorityQueue is not thread-safe and nothing here locks it, so schedule
     * must be called on the thread that runs eventLoop.
     */
    private final PriorityQueue<DelayedRunnable> scheduledTasks = new PriorityQueue<DelayedRunnable>();

    /**
     * Instantiate a new RWM.
     */
    public RWM() {
        xlib = null;
        rootWindowID = 0;
    }

    /**
     * RWM implements it's clientActions() by calling the default initialize sequence,
     * calling the main eventLoop, until a shutdown signal is received (which is then
     * handled by the method shutdown() below.
     */
    @Override
    protected void clientActions() {
        logger.info("Window manager starting...");

        // These steps run in order on this thread. eventLoop returns only once isConnected is
        // false, and shutdown is skipped if an earlier step throws.
        try {
            initialize();
            setClientReady();
            if (windowManager == null) {
                return;
            }
            eventLoop();
            shutdown();
        }
        catch (DisconnectedException e) {
            // A null reason means the connection was closed normally. Only reasons other than a
            // lost connection are logged as errors.
            RXMsg reason = e.getReason();
            if (reason == null) {
                logger.debug("X server connection closed");
            }
            else if (reason instanceof ConnectionLostError) {
                logger.debug("X server connection lost");
            }
            else {
                logger.error("X server communication error: ", e);
            }
        }
        catch (Throwable t) {
            // Any Throwable, an Error included, is logged here instead of propagating out of
            // clientActions, so the exit message below is still written.
            logger.error("Unexpected exception", t);
        }
        finally {
            logger.info("Window manager exiting...");
        }
    }

    /**
     * Initialize the window manager, including setting up the ICCCM/EWMH hints supported
     * by the window manager, and managing any preexisting windows on the screen.
     */
    private void initialize() {
        // Everything built below sends its requests through this xlib, so it is created first.
        xlib = new Xlib(this);
        rootWindowID = getScreen().rootWindow.xid;
        try {
            activateSubstructureRedirect();
            // Checked here so that a rejected selection raises ErrorReplyException inside this
            // try, instead of arriving later in the event loop.
            syncAndVerifyNoErrors();
        }
        catch (ErrorReplyException e) {
            // Since we first attempt to set our events on the root window,
            // an error here indicates an Access error, which means another
            // window manager is (obviously) already running.
            logger.error("A window manager is already running!", e);
            return;
        }

        widgetFactory = new WidgetFactory(xlib, this);
        windowManager = new WindowManager(xlib, widgetFactory, rootWindowID);

        hintsManager = new HintsManager();
        hintsManager.addHints(new ExtendedHintsDecorator(xlib, windowManager));
        hintsManager.addHints(new ICCCMHintsDecorator(xlib, windowManager));
        hintsManager.addHints(new MotifHintsDecorator(xlib, windowManager));
        hintsManager.initialize();

        // The decorator and the factory's window manager must both be set before
        // manageExistingWindows. Managing a window hands hintsDecorator to the new RWMWindow and
        // calls hintsDecorator.manage on it.
        windowManager.setHintsDecorator(hintsManager);
        widgetFactory.setWindowManager(windowManager);
        windowManager.manageExistingWindows();
    }

    /**
     * Perform any necessary clean-up tasks upon shutting down the client.
     */
    private void shutdown() {
        if (isConnected()) {
            // Hints cleanup sends requests to the server, so it is skipped once the connection is
            // gone.
            hintsManager.shutdown();
        }
    }

    /**
     * The main event loop handles all of the processing of events and errors
     * received from the X server.
     */
    private void eventLoop() {
        XServerClient server = getXServerClient();
        while (isConnected()) {
            // The wait for the next response is capped by the time left on the earliest task, so a
            // due task still runs when the server is quiet. With no tasks queued, the overload
            // without a timeout is used.
            DelayedRunnable first = scheduledTasks.peek();
            IRawResponse response;
            if (first == null) {
                response = server.getNextResponse();
            }
            else {
                response = server.getNextResponse(first.getMillisLeft(), TimeUnit.MILLISECONDS);
            }

            // Due tasks run before the response is handled. The head is peeked again after each
            // task, so a task it schedules that is already due also runs in this pass.
            for (; first != null && first.isRunnable(); first = scheduledTasks.peek()) {
                scheduledTasks.remove(first);
                first.run();
            }

            if (response == null) {
                // Timed out waiting for the next scheduled task; nothing else to handle.
                continue;
            }

            if (response instanceof RawEvent) {
                handleEvent((RawEvent)response);
            }
            else if (response instanceof RawError) {
                handleError((RawError)response);
            }
            else if (response instanceof RawReply) {
                handleReply((RawReply)response);
            }
            else {
                logger.error("Unknown response class: " + response);
            }
        }
    }

    /**
     * Handles all errors received from the X server, and prints a log message containing a
     * human-readable explanation of the error.
     */
    private void handleError(RawError aError) {
        // The debug string is built only when debug logging is on. Indent and verbose are set on
        // the context before it is used.
        if (logger.isDebugEnabled()) {
            ProtocolDebugContext context = xlib.getDebugContext();
            context.indent = LogIndent.ERROR.getIndent();
            context.verbose = false;
            logger.debug(aError.debugString(context));
        }
    }

    /**
     * Logs a warning whenever a reply is received from the X server, since these are usually only
     * needed in response to a synchronous request.
     */
    private void handleReply(RawReply aReply) {
        ProtocolDebugContext context = xlib.getDebugContext();
        context.indent = LogIndent.REPLY.getIndent();
        context.verbose = false;
        logger.warn("Window manager received unexpected reply: " + aReply.debugString(context));
    }

    /**
     * Handles all events received from the X server, by either passing the event to
     * the widget it is related to (for any widget managed by this RWM), or by handling
     * the event directly ourselves, for windows not managed by this RWM.
     *
     * @param aEvent The event received from the X server.
     */
    @SuppressWarnings("fallthrough")
    private void handleEvent(RawEvent aEvent) {
        // The event window is used both to find the managing widget and to recognise a BadWindow
        // error about this same window when no widget manages it.
        int xid = aEvent.getEventWindow();
        Widget widget = findManagedWidget(xid);
        try {
            // A managed widget receives every event for its window. The switch below only sees
            // events for windows that no widget manages.
            if (widget != null) {
                widget.handleEvent(aEvent);
            } else {
                EventCode eventCode = aEvent.getEventCode();
                assert eventCode != null;

                switch (eventCode) {
                    case MapRequest: {
                        RawMapRequestEvent mapRequest = (RawMapRequestEvent)aEvent;
                        // A map request from an unmanaged window starts management with the
                        // reposition flag set.
                        windowManager.manageWindow(mapRequest.window.xid, true);
                        break;
                    }

                    case ConfigureRequest: {
                        // Configure requests for unmanaged windows are passed to the server
                        // unchanged.
                        xlib.configureWindow((RawConfigureRequestEvent)aEvent);
                        break;
                    }

                    // These events are dropped without logging, unlike unrecognised events, which
                    // the default case logs at debug.
                    case ButtonPress:
                    case ReparentNotify:
                    case RWMCloseNotify:
                        break;

                    case KeyPress:
                    case KeyRelease: {
                        if (aEvent.getEventWindow() == rootWindowID) {
                        }
                        break;
                    }

                    case RWMDeactivateNotify:   handleNonWidgetDeactivate((RawRWMDeactivateNotifyEvent)aEvent);
                                                break;
                    case RWMActivateNotify:     handleNonWidgetActivate((RawRWMActivateNotifyEvent) aEvent);
                                                break;
                    case RWMConfigureNotify:    handleNonWidgetConfigure((RawRWMConfigureNotifyEvent)aEvent);
                                                break;
                    default: {
                        logger.debug("Received: {}", aEvent);
                        break;
                    }
                }
            }
        } catch (ErrorReplyException e) {
            // Only the first error of the failed request decides how it is reported.
            IRawError firstError = e.getFirstError();
            ErrorCode errorCode = firstError.getErrorCode();
            assert errorCode != null;
            switch (errorCode) {
                case BadDrawable:
                case BadWindow: {
                    // BadWindow and BadDrawable errors carry the offending ID. If that ID belongs
                    // to the widget, or is the event window itself when no widget exists, the
                    // window was destroyed after the event was queued and the error is only logged
                    // at debug.
                    RawErrorWithBadID idError = (RawErrorWithBadID)firstError;
                    if (widget != null
                        ? widget.isRelatedXID(idError.badResourceID)
                        : idError.badResourceID == xid) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("An event was received for a window that has since been deleted: 0x" + Integer.toHexString(xid), e);
                        }
                    }
                    else {
                        reportUnexpectedProtocolError(aEvent, e);
                    }
                    break;
                }

                default: {
                    reportUnexpectedProtocolError(aEvent, e);
                    break;
                }
            }
        }
    }

    private void reportUnexpectedProtocolError(RawEvent aEvent, ErrorReplyException e) {
        logger.warn(
            "An unexpected protocol error was received while handling" +
                Platform.LINE_SEPARATOR +
                aEvent.debugString(xlib.getDebugContext()) +
                Platform.LINE_SEPARATOR,
            e);
    }

    /**
     * Handles any RWM deactivate extension notifications received by this RWM that are not handled directly by a widget managed
     * by this RWM instance.
     *
     * @param aEvent The event notification regarding the X window being deactivated.
     */
    private void handleNonWidgetDeactivate(RawRWMDeactivateNotifyEvent aEvent) {
        doInputDeactivate(xlib, aEvent.clientIndex, aEvent.sourceServerIndex, aEvent.timestamp.value, aEvent.window, aEvent.oppositeWindow);
    }

    /**
     * Handles the deactivation of a window.
     *
     * @param xlib A reference to the Xlib to complete the deactivation steps.
     * @param clientIndex The index for the client this operation originated from.
     * @param sourceServerIndex The index for the OPS this operation originated from.
     * @param timestamp The time this operation originated from.
     * @param clientWindow The client window being deactivated.
     * @param oppositeWindow The client window that received activation.
     */
    public static void doInputDeactivate(
        Xlib xlib,
        int clientIndex,
        int sourceServerIndex,
        int timestamp,
        RawWINDOW clientWindow,
        RawWINDOW oppositeWindow) {
        xlib.sendRequestWithNoReply(new RawRWMDismissTransientsRequest(clientIndex, xlib.nextSequence(), sourceServerIndex, clientWindow, oppositeWindow));

        // Set the focus to "NONE" so that input is not directed to any window at all.
        xlib.setInputFocus(0, InputFocusRevertTo.None, timestamp);
    }

    /**
     * Handles any RWM activate extension notifications received by this RWM that are not handled directly by a widget managed
     * by this RWM instance.
     *
     * @param aEvent The event notification regarding the X window being activated.
     */
    private void handleNonWidgetActivate(RawRWMActivateNotifyEvent aEvent) {
        int clientID = aEvent.window.xid;
        // Reading WM_HINTS throws ErrorReplyException if the window is gone, and handleEvent
        // catches it.
        WMHints wmHints = xlib.getWMHints(clientID);

        doInputActivate(xlib, aEvent.timestamp.value, wmHints.isWMKeyboardInput(), clientID);
    }

    /**
     * Handles the activation of a window.
     *
     * @param xlib A reference to the Xlib to complete the activation steps.
     * @param timestamp The time this operation originated from.
     * @param isInputHint Indicates whether the client window is requesting the window manager to provide keyboard input.
     * @param clientWindowID The client window being activated.
     */
    public static void doInputActivate(Xlib xlib, int timestamp, boolean isInputHint, int clientWindowID) {
        // Clients without the input hint get WM_TAKE_FOCUS if they support it.
        if (!isInputHint) {
            // Without the input hint, a client that lists WM_TAKE_FOCUS in WM_PROTOCOLS is sent
            // that message. Otherwise focus is set directly, the same as for clients that have the
            // hint.
            if (xlib.supportsProtocol(clientWindowID, xlib.wmProtocolsAtom, xlib.wmTakeFocusAtom)) {
                xlib.sendWMProtocolMessage(clientWindowID, xlib.wmTakeFocusAtom, timestamp);
            } else {
                xlib.setInputFocus(clientWindowID, InputFocusRevertTo.None, timestamp);
            }
        } else {
            xlib.setInputFocus(clientWindowID, InputFocusRevertTo.None, timestamp);
        }
    }

    /**
     * Process a RWMConfigureNotify event for a window not handled by a widget.
     *
     * @param aEvent an RWM Configure Notify event.
     */
    private void handleNonWidgetConfigure(final RawRWMConfigureNotifyEvent aEvent) {
        // All three requests are sent under one server grab, so no other client's requests
        // interleave between restacking, dismissing transients and resizing the top window.
        xlib.runWithServerGrab(new Runnable(){
            @Override
            public void run() {
                // Sync the stacking position of the window.
                xlib.sendRequestWithNoReply(new RawRWMSyncStackingRequest(aEvent.clientIndex, xlib.nextSequence(), aEvent.sourceServerIndex, aEvent.screen, aEvent.changeNum, aEvent.window, aEvent.aboveSibling));

                // Window 0 is X's None, so no opposite window is given.
                xlib.sendRequestWithNoReply(new RawRWMDismissTransientsRequest(aEvent.clientIndex, xlib.nextSequence(), aEvent.sourceServerIndex, aEvent.window, new RawWINDOW(0)));

                // Apply the new geometry to the top window.
                xlib.sendRequestWithNoReply(new RawRWMConfigureTopWindowRequest(aEvent.clientIndex, xlib.nextSequence(), aEvent.sourceServerIndex, aEvent.window, aEvent.x, aEvent.y, aEvent.width, aEvent.height));
            }});
    }

    /**
     * Fetches the widget associated with the given X window ID, if any.
     *
     * @param aWidgetID The X window ID of a widget to find.
     * @return The object representing the window, or null if no such widget exists.
     */
    @Nullable
    private Widget findManagedWidget(int aWidgetID) {
        // Windows are looked up under the factory's context. Null means no widget manages the ID.
        return (Widget)xlib.findContext(aWidgetID, widgetFactory.getContext());
    }

    /**
     * Activates the substructure of the root window.
     */
    private void activateSubstructureRedirect() {
        // Ask the X server to forward relevant events on the root window to the window manager.
        SETofEVENTBuilder eventMask = new SETofEVENTBuilder();
        // X lets only one client at a time select SubstructureRedirect on a window. This is the
        // selection whose failure initialize checks for.
        eventMask.setSubstructureRedirect();
        eventMask.setSubstructureNotify();
        eventMask.setKeyPress();
        eventMask.setKeyRelease();
        xlib.selectInput(rootWindowID, eventMask.build());
    }

    /**
     * The main routine simply instantiates an RWM,
     * and then causes a call to be made to execute the
     * RWM on the current thread.
     *
     * @param args Command-line arguments supplied to the RWM.
     */
    public static void main(String[] args) {
        RWM rwm = new RWM();
        rwm.run();
    }

    @Override
    public void schedule(Widget widget, Runnable r, long delay, TimeUnit timeUnit) {
        // The task is only queued here, never run inline. eventLoop runs it on a later pass once
        // its delay has elapsed.
        scheduledTasks.add(new DelayedRunnable(widget, r, delay, timeUnit));
    }
}
