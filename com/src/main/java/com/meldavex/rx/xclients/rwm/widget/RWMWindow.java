/*
 * Frames one client window: it creates a sub-window for the client at construction, caches the
 * client's names and hints, and turns server events into window-manager actions. handleEvent
 * routes pointer, client-message and property events to the hints decorator and X or RWM events to
 * private handlers. Those handlers send requests through xlib, often inside a server grab, and
 * keep the shared mapped, insets and pending-configure state consistent. Programmatic and user
 * iconify or deiconify share one path, with one-shot flags that drop the server's echo. The client
 * ID must be set before initialize, which must run before manage, since manage reads the hints
 * initialize loads.
 */
package com.meldavex.rx.xclients.rwm.widget;

import com.meldavex.rx.xclients.connection.ErrorReplyException;
import com.meldavex.rx.xclients.lib.XWindowAttributes;
import com.meldavex.rx.xclients.lib.Xlib;
import com.meldavex.rx.xclients.rwm.ITaskScheduler;
import com.meldavex.rx.xclients.rwm.IWindowManager;
import com.meldavex.rx.xclients.rwm.RWM;
import com.meldavex.rx.xclients.rwm.hints.IHintsDecorator;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawConfigureNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawConfigureRequestEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawPropertyNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMActivateNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMCloseNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMConfigureNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMDeactivateNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMDeiconifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMIconifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMStateChangeNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.shape.RawShapeNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetGeometryReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetWindowAttributesReply;
import com.meldavex.rx.xserver.clientconnector.request.RawConfigureWindowRequest;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMConfigureTopWindowRequest;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMDeiconifyRequest;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMDismissTransientsRequest;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMIconifyRequest;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMSyncStackingRequest;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowAttributes;
import com.meldavex.rx.xserver.dix.windowmgr.MWMHints;
import com.meldavex.rx.xserver.dix.windowmgr.MWMMessageOffset;
import com.meldavex.rx.xserver.dix.windowmgr.WMHints;
import com.meldavex.rx.xserver.dix.windowmgr.WMSizeHints;
import com.meldavex.rx.xserver.dix.windowmgr.WMSizeHintsFlag;
import com.meldavex.rx.xserver.dix.windowmgr.WMState;
import com.meldavex.rx.xserver.dix.windowmgr.WMStateState;
import com.meldavex.rx.xserver.dix.xevent.StackMode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Event;

import java.awt.Rectangle;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RWMWindow extends Widget {
    private static final Logger logger = LogManager.getLogger();
    private final IWindowManager windowManager; //reverse ref to owner
    /**
     * Used only to schedule the delayed replay of the first configure notification in
     * handleUserConfiguration.
     */
    private final ITaskScheduler taskScheduler; //reverse ref to owner

    /**
     * Stays null until setHintsDecorator is called; most handlers in handleEvent call it directly,
     * so it must be set before events are delivered.
     */
    private IHintsDecorator hintsDecorator;

    /**
     * Only stored and returned here; this class never reads the list itself.
     */
    private List<RWMWindow> currentLayer;

    /**
     * The value -1 means no client is attached; hasClientID tests exactly this, and the refresh
     * methods and initialize skip their reads when it holds.
     */
    private int clientID;
    private int colormapID;
    private int clientBorderWidth;
    /**
     * Fixed at construction as the inverse of the Motif bordered flag; when false, every sizing
     * path treats the client border width as 0.
     */
    private final boolean clientBorderEnabled;
    /**
     * Stays -1 until initialize or refreshTransientForHint reads it from a client.
     */
    private int transientForID;

    /**
     * Stays null until read from the client; handleUserConfiguration reads its flags on the first
     * unpositioned configure, and manage and handleUserActivation read wmHints.
     */
    private WMSizeHints normalHints;
    private WMHints wmHints;
    private final MWMHints motifHints;

    private String windowName;
    private String iconName;

    /**
     * Set by initialize and cleared inside sendMWMOffsetMessageIfRegistered, so the offset message
     * is tried once after each initialize.
     */
    private boolean reportInsetsOnNextConfigure;
    /**
     * Set when a state change leaves both watched bits clear, and consumed by the next configure
     * notification processed without the EWMH move/resize flag.
     */
    private boolean setNormalStateOnNextConfigure;
    /**
     * Rebuilt from every RWM configure notification with only the left and top insets; the right
     * and bottom offsets are always 0.
     */
    private MWMMessageOffset insets;

    //
    // Delayed reporting of the first configure event
    //
    private boolean firstConfigureEventWasSeen;
    /**
     * Non-null only while a delayed first configure notification is pending;
     * reportSyntheticConfigureNotify clears it.
     */
    private SavedConfigureEventData savedConfigureData;

    /**
     * Created in the constructor as a child of the frame at 0,0 with the frame's size;
     * getParentOfClientID exposes it.
     */
    private int subWindowID;

    /**
     * Set when a programmatic iconify actually unmapped the window, so the matching RWMIconify
     * event that follows is dropped once instead of iconifying again.
     */
    private boolean ignoreNextIconifyEvent;
    /**
     * The deiconify counterpart: set when a programmatic deiconify acted, so one RWMDeiconify
     * event is dropped.
     */
    private boolean ignoreNextDeiconifyEvent;

    /**
     * Frame geometry captured by handleProgrammaticMaximize and replayed by
     * handleProgrammaticRestore.
     */
    private Rectangle rectForRestore = new Rectangle(0, 0, 0, 0);
    private final int prevCheckCount = 10;
    private int[][] lastDims = new int[prevCheckCount][4];
    private int handleCur;
    /**
     * False until the first activation in Normal state; every later activation in Normal state
     * then marks the mouse button as pressed.
     */
    private boolean impliedMouseButtonPress;

    /**
     * Leaves clientID, colormapID and transientForID at -1 and both hint objects null; these are
     * filled in later through setClientID, initialize and the refresh methods. Only the sub-window
     * is created here, at the frame's current size.
     */
    protected RWMWindow(final Xlib aXlib, ITaskScheduler taskScheduler, final IWindowManager aWindowManager,
                        final UUID aContext, final int aParentID, final WindowClass aWindowClass,
                        final Geometry aGeometry, final MWMHints mwmHints) {
        super(aXlib, aContext, aParentID, aWindowClass, aGeometry);

        this.taskScheduler = taskScheduler;
        windowManager = aWindowManager;
        hintsDecorator = null;
        clientID = -1;
        colormapID = -1;
        transientForID = -1;
        clientBorderWidth = 0;
        // Example: Motif hints that report the frame as bordered disable the client's own border,
        // so the client is sized as if its border were 0.
        clientBorderEnabled = ! mwmHints.isBordered();
        normalHints = null;
        wmHints = null;
        motifHints = mwmHints;
        windowName = "";
        iconName = "";
        currentLayer = null;
        insets = new MWMMessageOffset(0, 0, 0, 0);
        reportInsetsOnNextConfigure = false;
        setNormalStateOnNextConfigure = false;

        firstConfigureEventWasSeen = false;
        savedConfigureData = null;

        // Create a sub-window of the frame that the client will be re-parented to.
        subWindowID = xlib.createWindow(windowID, 0, 0, getWidth(), getHeight(), 0,
                WindowClass.CopyFromParent.ordinal(), aWindowClass, WindowClass.CopyFromParent.ordinal(), true);

        ignoreNextIconifyEvent = false;
        ignoreNextDeiconifyEvent = false;

        impliedMouseButtonPress = false;

        handleCur = 0;
    }

    /**
     * Returns the sub-window ID, not the frame's window ID, since that sub-window is the client's
     * parent.
     */
    public int getParentOfClientID() {
        return subWindowID;
    }

    /**
     * Snapshot of the arguments to reportSyntheticConfigureNotify, so the delayed task replays the
     * first configure exactly as computed when the event arrived.
     */
    private static class SavedConfigureEventData {
        protected final int borderWidth;
        final int childWidth;
        final int childHeight;
        final RawRWMConfigureNotifyEvent savedConfigureEvent;

        private SavedConfigureEventData(int borderWidth, int childWidth, int childHeight,
                                        RawRWMConfigureNotifyEvent savedConfigureEvent) {
            this.borderWidth = borderWidth;
            this.childWidth = childWidth;
            this.childHeight = childHeight;
            this.savedConfigureEvent = savedConfigureEvent;
        }
    }

    @Override
    public void initialize() {
        super.initialize();

        if (hasClientID()) {
            windowName = xlib.fetchName(clientID);
            iconName = xlib.fetchIconName(clientID);
            wmHints = xlib.getWMHints(clientID);
            normalHints = xlib.getNormalHints(clientID);
            transientForID = xlib.getTransientForHint(clientID);
        }
        // Mark the frame window with a single-byte property.
        xlib.changeWindowProperty(windowID, 137, 4, PropertyMode.Replace,
                new byte[] {1});
        // Backing store is not useful for the frame window and its sub-window.
        xlib.setWindowBackingHint(windowID, BackingStoreHint.NotUseful);
        xlib.setWindowBackingHint(subWindowID, BackingStoreHint.NotUseful);

        // Send the insets to the client when the first configure event is reported.
        reportInsetsOnNextConfigure = true;

        // This selection is undone by clearXI2EventsSelected in unmanage.
        xlib.selectXI2Events(this);
    }

    public void setHintsDecorator(final IHintsDecorator aHintsDecorator) {
        hintsDecorator = aHintsDecorator;
    }

    public int getClientID() {
        return clientID;
    }

    public void setClientID(final int aClientID) {
        clientID = aClientID;
    }

    public int getTransientForID() {
        return transientForID;
    }

    public int getColormapID() {
        return colormapID;
    }

    public void setColormapID(final int aColorMapID) {
        colormapID = aColorMapID;
    }

    public int getClientBorderWidth() {
        return clientBorderWidth;
    }

    public void setClientBorderWidth(final int aClientBorderWidth) {
        clientBorderWidth = aClientBorderWidth;
    }

    public boolean isClientBorderEnabled() {
        return clientBorderEnabled;
    }

    public WMSizeHints getNormalHints() {
        return normalHints;
    }

    public WMHints getHints() {
        return wmHints;
    }

    public String getWindowName() {
        return windowName;
    }

    public void setWindowName(final String aWindowName) {
        windowName = aWindowName;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(final String aIconName) {
        iconName = aIconName;
    }

    public void setCurrentLayer(final List<RWMWindow> aWindowList) {
        currentLayer = aWindowList;
    }

    public List<RWMWindow> getCurrentLayer() {
        return currentLayer;
    }

    /**
     * Replaces the cached size hints with a fresh read; does nothing when no client is attached,
     * leaving the old value in place.
     */
    public void refreshNormalHints() {
        if (hasClientID())
            normalHints = xlib.getNormalHints(clientID);
    }

    /**
     * Same pattern as refreshNormalHints for the WM hints.
     */
    public void refreshWMHints() {
        if (hasClientID())
            wmHints = xlib.getWMHints(clientID);
    }

    /**
     * Same pattern for the transient-for window; without a client the cached ID keeps its value.
     */
    public void refreshTransientForHint() {
        if (hasClientID())
            transientForID = xlib.getTransientForHint(clientID);
    }

    @Override
    public void handleEvent(final RawEvent aEvent) {
        EventCode eventCode = aEvent.getEventCode();
        if (eventCode == null) {
            return;
        }
        switch (eventCode) {
            case Generic:
            case MotionNotify:
            case ButtonRelease: {
                // Generic, motion and button-release events all go to the decorator's clientEvent
                // without any handling here.
                hintsDecorator.clientEvent(this, aEvent);

                break;
            }
            case ClientMessage: {
                hintsDecorator.clientMessage(this, (RawClientMessageEvent) aEvent);

                break;
            }
            case ConfigureRequest: {
                handleConfigureRequest((RawConfigureRequestEvent) aEvent);

                break;
            }
            case DestroyNotify: {
                /* The client window destroyed itself, so the frame has to go as well. */
                if (aEvent.getEventWindow() == clientID) {
                    // Passes true because the client window no longer exists.
                    windowManager.unmanageWindow(this, true);
                }

                break;
            }
            // Expose, ConfigureNotify, ReparentNotify and MapNotify are consumed without action,
            // so they stay out of the debug log in the default case.
            case Expose: {
                break;
            }
            case ConfigureNotify: {
                break;
            }
            case ReparentNotify: {
                break;
            }
            case MapNotify: {
                break;
            }
            case UnmapNotify: {
                // Acts on synthetic unmaps or while the frame counts as mapped; doIconify clears
                // mapped right after unmapping the client, so a later non-synthetic unmap is not
                // treated as a withdrawal.
                if (aEvent.isSendEvent() || mapped) {
                    boolean isClientWindowGone = false;
                    try {
                        hintsDecorator.withdraw(this);

                        // The sync makes the server process the withdraw requests now, so an error
                        // caused by a client window that is already gone surfaces here as
                        // ErrorReplyException and is passed on as the flag below.
                        xlib.sync();
                    }
                    catch (ErrorReplyException e) {
                        isClientWindowGone = true;
                    }

                    windowManager.unmanageWindow(this, isClientWindowGone);
                }

                break;
            }
            case PropertyNotify: {
                final RawPropertyNotifyEvent propertyNotifyEvent = (RawPropertyNotifyEvent)aEvent;
                hintsDecorator.propertyNotify(this, propertyNotifyEvent);

                break;
            }
            case ShapeNotify: {
                final RawShapeNotifyEvent shapeNotifyEvent = (RawShapeNotifyEvent)aEvent;

                // Only bounding-shape changes are copied; the numeric shaped field becomes a
                // boolean, nonzero meaning shaped.
                if (shapeNotifyEvent.shapeKind == ShapeKind.BOUNDING.ordinal()) {
                    windowManager.copyBoundingShape(this, shapeNotifyEvent.shaped != 0);
                }

                break;
            }
            case RWMCloseNotify: {
                handleUserCloseRequest((RawRWMCloseNotifyEvent)aEvent);

                break;
            }
            case RWMIconify: {
                handleUserIconify((RawRWMIconifyEvent)aEvent);

                break;
            }
            case RWMDeiconify: {
                handleUserDeiconify((RawRWMDeiconifyEvent)aEvent);

                break;
            }
            case RWMStateChangeNotify: {
                handleUserStateChange((RawRWMStateChangeNotifyEvent)aEvent);

                break;
            }
            case RWMActivateNotify: {
                handleUserActivation((RawRWMActivateNotifyEvent)aEvent);

                break;
            }
            case RWMDeactivateNotify: {
                handleUserDeactivation((RawRWMDeactivateNotifyEvent)aEvent);

                break;
            }
            case RWMConfigureNotify: {
                // The EWMH move/resize flag is read at dispatch time and decides whether the
                // top-window configure and the synthetic notify are skipped.
                handleUserConfiguration((RawRWMConfigureNotifyEvent)aEvent, xlib.isEWMHintsMoveResize());

                break;
            }
            case MapRequest: {
                // A client's MapRequest is handled as a programmatic deiconify, so the server's
                // echoed RWMDeiconify is ignored once.
                handleProgrammaticDeiconify(aEvent);
                
                break;
            }
            default: {
                logger.debug("Window {} received {}", getWindowID(), aEvent);
            }
        }
    }

    /**
     * Runs all steps inside a server grab so the stacking sync, sub-window and client resize,
     * transient dismissal and notification go out as one sequence. Each request takes a fresh
     * sequence number from xlib.
     */
    private void handleUserConfiguration(final RawRWMConfigureNotifyEvent aEvent, boolean ewmHintsMoveResize) {
        xlib.runWithServerGrab(new Runnable() {
            @Override
            public void run() {
                xlib.sendRequestWithNoReply(new RawRWMSyncStackingRequest(aEvent.clientIndex, xlib.nextSequence(),
                        aEvent.sourceServerIndex, aEvent.screen, aEvent.changeNum, aEvent.window, aEvent.aboveSibling));
                if (!ewmHintsMoveResize) {
                    // Skipped while the EWMH move/resize flag is set; the same flag also
                    // suppresses the synthetic notification below.
                    xlib.sendRequestWithNoReply(new RawRWMConfigureTopWindowRequest(
                          aEvent.clientIndex, xlib.nextSequence(), aEvent.sourceServerIndex, aEvent.window,
                          aEvent.x, aEvent.y, aEvent.width, aEvent.height));
                }

                // The sub-window always stays at 0,0 inside the frame and takes the event's full
                // width and height.
                xlib.sendRequestWithNoReply(new RawConfigureWindowRequest(
                        aEvent.clientIndex, xlib.nextSequence(), new RawWINDOW(subWindowID), XYWH_MASK,
                        (short)0, (short)0, aEvent.width, aEvent.height, 0, new RawWINDOW(0), 0,
                        NO_INT_PAD));

                xlib.sendRequestWithNoReply(new RawRWMDismissTransientsRequest(
                        aEvent.clientIndex, xlib.nextSequence(), aEvent.sourceServerIndex,
                        new RawWINDOW(clientID), new RawWINDOW(0)));

                // Example: border 2 with an event of 100x50 gives a client of 96x46; an event only
                // 3 wide gives max(1, -1) = 1, so the client never gets a zero or negative size.
                int borderWidth = isClientBorderEnabled() ? clientBorderWidth : 0;
                int borderAllocation = 2 * borderWidth;
                int childWidth = Math.max(1, aEvent.width - borderAllocation);
                int childHeight = Math.max(1, aEvent.height - borderAllocation);
                xlib.sendRequestWithNoReply(new RawConfigureWindowRequest(
                        aEvent.clientIndex, xlib.nextSequence(), new RawWINDOW(clientID), XYWH_MASK,
                        (short)0, (short)0, childWidth, childHeight,
                        0, new RawWINDOW(0), 0, NO_INT_PAD));

                // The insets are stored before saveLocation so the saved position is the frame
                // origin without them.
                insets = new MWMMessageOffset(aEvent.insetLeft, aEvent.insetTop, 0, 0);

                // Remember the new frame size and the location without the insets.
                saveSize(aEvent.width, aEvent.height);
                // Example: event x 110 with insetLeft 10 saves X 100, and the same for Y.
                saveLocation(aEvent.x - insets.getRelativeX(), aEvent.y - insets.getRelativeY());

                if (!ewmHintsMoveResize) {
                    /* For the first configure event of a window that is still at 0, 0 without a user-specified
                     * position, the synthetic configure notify is delayed briefly; otherwise it is sent right away.
                     */
                    boolean isInitialUnpositionedWindowEvent =
                            ! firstConfigureEventWasSeen
                            && getX() == 0 && getY() == 0
                            && ! normalHints.getFlags().contains(WMSizeHintsFlag.UserPosition);

                    if (isInitialUnpositionedWindowEvent) {
                        savedConfigureData = new SavedConfigureEventData(borderWidth, childWidth,
                                childHeight, aEvent);
                        // After 250 ms flushSavedEvent replays the saved data. If another non-EWMH
                        // configure arrives first, firstConfigureEventWasSeen is already true, so
                        // it reports at once and clears savedConfigureData, and the delayed task
                        // then does nothing.
                        taskScheduler.schedule(RWMWindow.this, new Runnable() {
                            @Override
                            public void run() {
                                flushSavedEvent();
                            }
                        }, 250L, TimeUnit.MILLISECONDS);
                    }
                    else {
                        reportSyntheticConfigureNotify(borderWidth, childWidth, childHeight, aEvent);
                    }

                    // Set after either branch, so only the first non-EWMH configure can ever be
                    // delayed.
                    firstConfigureEventWasSeen = true;

                    if (setNormalStateOnNextConfigure) {
                        // Property 168 on the client is replaced with an empty list, and the flag
                        // is cleared so this happens once per qualifying state change.
                        xlib.changeWindowProperty(getClientID(), 168, 4, PropertyMode.Replace,
                                new int[0]);
                        setNormalStateOnNextConfigure = false;
                    }
                }
            }
        });
    }

    /**
     * Does nothing when an immediate report has already cleared the saved data.
     */
    private void flushSavedEvent() {
        if (savedConfigureData != null) {
            reportSyntheticConfigureNotify(savedConfigureData.borderWidth, savedConfigureData.childWidth,
                    savedConfigureData.childHeight, savedConfigureData.savedConfigureEvent);
        }
    }

    /**
     * Clearing savedConfigureData last turns any still-scheduled flush into a no-op.
     */
    private void reportSyntheticConfigureNotify(int borderWidth, int childWidth, int childHeight,
                                                RawRWMConfigureNotifyEvent aEvent) {
        // Send a notification to the client that their client window is now in the correct location/dimensions.
        sendSyntheticConfigureNotify(borderWidth, childWidth, childHeight, aEvent);
        if (reportInsetsOnNextConfigure) {
            sendMWMOffsetMessageIfRegistered();
        }

        savedConfigureData = null;
    }

    private void sendSyntheticConfigureNotify(int borderWidth, int childWidth, int childHeight,
                                              RawRWMConfigureNotifyEvent aEvent) {
        // The client is told its root-relative position offset by its border, for example event x
        // 100 with border 2 gives 102; the size is the already-clamped child size, and the event
        // and window fields both name the client.
        RawConfigureNotifyEvent event = new RawConfigureNotifyEvent(
        		aEvent.clientIndex, false, 0L, new RawWINDOW(clientID),
                new RawWINDOW(clientID), new RawWINDOW(0), (short)(aEvent.x+borderWidth),
                (short) (aEvent.y+borderWidth), childWidth, childHeight, 0, 0);
        // Delivered to the client with the structure-notify mask and without propagation.
        xlib.sendEvent(clientID, Event.STRUCTURE_NOTIFY_MASK, event, false);
    }

    private void sendMWMOffsetMessageIfRegistered() {
        // Cleared before the protocol check, so a client that does not support the message is not
        // asked again on later configures.
        reportInsetsOnNextConfigure = false; //flag doesn't need to be set any more

        // The message is a 32-bit format client message typed with the Motif messages atom,
        // carrying the current insets; the empty event mask in the send below targets the client
        // that owns the window.
        if (xlib.supportsProtocol(clientID, xlib.wmProtocolsAtom, xlib.mwmMessagesAtom) &&
            xlib.supportsProtocol(clientID, xlib.mwmMessagesAtom, xlib.mwmOffsetAtom)) {
            RawClientMessageEvent event = new RawClientMessageEvent(0, false, 0L,
                    32, new RawWINDOW(clientID), new RawATOM(xlib.mwmMessagesAtom), insets.asData());
            xlib.sendEvent(clientID, Event.NO_EVENT_MASK, event, false);
        }
    }

    /**
     * Input deactivation is done only while the client's WM_STATE is Normal, but the decorator is
     * told about deactivation in every case.
     */
    private void handleUserDeactivation(final RawRWMDeactivateNotifyEvent aEvent) {
        if (isNormalState()) {
            RWM.doInputDeactivate(xlib, aEvent.clientIndex, aEvent.sourceServerIndex, aEvent.timestamp.value,
                    new RawWINDOW(clientID), aEvent.oppositeWindow);
        }

        hintsDecorator.deactivate(this);
    }
    
    /**
     * The XI2 event window moves to this frame on every activation, even when the client is not in
     * Normal state.
     */
    private void handleUserActivation(final RawRWMActivateNotifyEvent aEvent) {

        //change the active XI 2 events window to send XI 2 inputs to the activated rwm Window
        xlib.setActiveXI2EventsWindow(this);
        
        if (isNormalState()) {
            // Example: the first Normal-state activation only sets the flag; the second and every
            // later one call setButtonPressed(true) before activating input.
            if (impliedMouseButtonPress) {
                // Mark the button as pressed on every activation after the first one.
                xlib.setButtonPressed(true);
            }
            impliedMouseButtonPress = true;

            // Reads wmHints, so the hints must have been loaded by initialize or refreshWMHints.
            RWM.doInputActivate(xlib, aEvent.timestamp.value, wmHints.isWMKeyboardInput(), clientID);
            hintsDecorator.activate(this);
        }
    }

    /**
     * Reads one unit from offset 0 of WM_STATE without deleting it; a missing property yields null
     * and counts as not Normal.
     */
    private boolean isNormalState() {
        // Read the client's WM_STATE and check whether it is Normal.
        Object data = xlib.getWindowProperty(clientID, xlib.wmStateAtom, 0, 1, false);
        return data != null && new WMState(data).getState() == WMStateState.Normal;
    }

    /**
     * The source server index -1 marks a request that did not come from a plugin; the flag is set
     * only when the window was actually unmapped, so a no-op never swallows a later user event.
     */
    public void handleProgrammaticDeiconify(final RawEvent aEvent) {
        if (doDeiconify(aEvent.clientIndex, -1)) {
            ignoreNextDeiconifyEvent = true;
        }
    }
    
    /**
     * Consumes the one-shot flag set by a programmatic deiconify instead of mapping again.
     */
    private void handleUserDeiconify(final RawRWMDeiconifyEvent aEvent) {
    	if (ignoreNextDeiconifyEvent) {
            ignoreNextDeiconifyEvent = false;
    	}
    	else {
            doDeiconify(aEvent.clientIndex, aEvent.sourceServerIndex);
    	}
    }
    
    /**
     * Acts only while unmapped and reports whether it acted; mapped is updated before the
     * decorator's map callback runs.
     */
    private boolean doDeiconify(final int aClientIndex, final int aSourceServerIndex) {
        final boolean doAction = ! mapped;
        
        if (doAction) {
        	// Send the message back to the plugins that they should not send a duplicate message back at this time.
            xlib.sendRequestWithNoReply(new RawRWMDeiconifyRequest(aClientIndex, xlib.nextSequence(), 
            		aSourceServerIndex, new RawWINDOW(windowID)));
            
            xlib.mapWindow(clientID);
            mapped = true;

            hintsDecorator.map(this);
        }
        
        return doAction;
    }
    
    /**
     * Mirrors handleProgrammaticDeiconify: the flag is set only when the window was mapped and is
     * now iconified.
     */
    public void handleProgrammaticIconify(final RawClientMessageEvent aClientMessage) {
        if (doIconify(aClientMessage.clientIndex, -1)) {
            ignoreNextIconifyEvent = true;
        }
    }
    
    /**
     * Consumes the one-shot flag set by handleProgrammaticIconify.
     */
    private void handleUserIconify(final RawRWMIconifyEvent aEvent) {
    	if (ignoreNextIconifyEvent) {
    		ignoreNextIconifyEvent = false;
    	}
    	else {
    		doIconify(aEvent.clientIndex, aEvent.sourceServerIndex);
    	}
    }
    
    /**
     * Acts only while mapped; the client is unmapped and mapped cleared before the decorator's
     * unmap callback, and the result tells the caller whether anything changed.
     */
    private boolean doIconify(final int aClientIndex, final int aSourceServerIndex) {
        final boolean doAction = mapped;
        
        if (doAction) {
        	// The transients are dismissed before the window is iconified.
            xlib.sendRequestWithNoReply(new RawRWMDismissTransientsRequest(aClientIndex, xlib.nextSequence(),
                    aSourceServerIndex, new RawWINDOW(clientID), new RawWINDOW(0)));
        	// Send a message to the plugins that they shouldn't duplicate this msg - they already know.
            xlib.sendRequestWithNoReply(new RawRWMIconifyRequest(aClientIndex, xlib.nextSequence(), 
            		aSourceServerIndex, new RawWINDOW(windowID)));

            xlib.unmapWindow(clientID);
            mapped = false;
            
            hintsDecorator.unmap(this);
        }
        
        return doAction;
    }
    
    private void handleUserStateChange(final RawRWMStateChangeNotifyEvent aEvent) {
        // React only when one of the maximized state bits changed.
        final int changedState = aEvent.oldState ^ aEvent.newState;

        if ((changedState & 4) != 0 || (changedState & 2) != 0) {
            if ((aEvent.newState & 4) == 0 && (aEvent.newState & 2) == 0) {
                // No longer maximized: update the property when the next configure event is processed.
                setNormalStateOnNextConfigure = true;
            }
            else {
                xlib.changeWindowProperty(getClientID(), 168, 4,
                        PropertyMode.Replace, new int[]{169, 170});
            }
        }
    }
    
    /**
     * Marks x, y, width and height as present in the configure requests built by
     * handleUserConfiguration.
     */
    private static final int XYWH_MASK = ConfigureWindowAttributes.CWX.getMask() |
                                         ConfigureWindowAttributes.CWY.getMask() |
                                         ConfigureWindowAttributes.CWWidth.getMask() |
                                         ConfigureWindowAttributes.CWHeight.getMask();
    /**
     * Empty value list passed as the trailing argument of those configure requests.
     */
    private static final int[] NO_INT_PAD = new int[] {};

    public void handleProgrammaticMaximize() {
        // The monitor is chosen from the frame's server-side position combined with the widget's
        // cached size.
        XWindowAttributes xwa = xlib.getWindowAttributes(windowID);
        final Rectangle monitorRect = xlib.getDisplayMonitorDimensionsForRectangle(
              new Rectangle(xwa.getX(), xwa.getY(), getWidth(), getHeight()), windowID);
        rectForRestore = new Rectangle(xwa.getX(), xwa.getY(), getWidth(), getHeight());
        // Example: a monitor at 0,0 of 1920x1080 with client border 0 places the frame at 1,1 with
        // size 1920x1080; the client is then sized with border 0.
        moveAndResizeWindow(monitorRect.x + (clientBorderWidth > 0 ? clientBorderWidth : 1),
                monitorRect.y + (clientBorderWidth > 0 ? clientBorderWidth : 1),
                monitorRect.width, monitorRect.height, 0);
    }
        
    /**
     * Replays the rectangle saved by handleProgrammaticMaximize and passes the stored
     * clientBorderWidth directly as the client border.
     */
    public void handleProgrammaticRestore() {
        moveAndResizeWindow(rectForRestore.x, rectForRestore.y, rectForRestore.width, rectForRestore.height, clientBorderWidth);
    }
    
    @Override
    public void manage() {
        if (wmHints.getInitialState() == WMStateState.Iconic) {
            mapped = false;
            xlib.mapWindow(subWindowID);
            xlib.mapWindow(windowID);
            hintsDecorator.unmap(this);
        }
        else {
            if (hasClientID()) {
                xlib.runWithServerGrab(new Runnable() {
                    @Override
                    public void run() {
                        xlib.mapWindow(clientID);
                    }
                });
            }

            mapped = true;

            xlib.mapWindow(subWindowID);
            xlib.mapWindow(windowID);
            hintsDecorator.map(this);
        }
    }
    
    @Override
    public void unmanage() {
        xlib.unmapWindow(windowID);
        xlib.unmapWindow(subWindowID);
        mapped = false;

        xlib.clearXI2EventsSelected(this);
    }

    /**
     * The client is sized first, then the sub-window to the full frame size, then the widget's own
     * geometry.
     */
    private void resizeWindow(final int widgetWidth, final int widgetHeight, int effectiveClientBorder) {
        resizeClientWindow(widgetWidth, widgetHeight, effectiveClientBorder);

        // Now, resize the frame.
        xlib.resizeWindow(subWindowID, widgetWidth, widgetHeight, 0);
        resizeWidget(widgetWidth, widgetHeight);
    }

    private void resizeClientWindow(final int aNewWidth, final int aNewHeight, int effectiveClientBorder) {
        // Example: a 200x100 frame with border 3 gives a 194x94 client with a border of 3, whose
        // outer edge fills exactly 200x100.
        if (hasClientID()) {
            // Resize the client taking into account the optional border which appears OUTSIDE of the specified
            // client geometry.
            xlib.resizeWindow(clientID, aNewWidth - 2*effectiveClientBorder, aNewHeight - 2*effectiveClientBorder,
                    effectiveClientBorder);
        }
    }

    public boolean hasClientID() {
        return clientID != -1;
    }

    private void moveAndResizeWindow(final int aNewXPos, final int aNewYPos, final int widgetWidth,
          final int widgetHeight, int effectiveClientBorder) {
        resizeClientWindow(widgetWidth, widgetHeight, effectiveClientBorder);

        // Now, resize-move the frame.
        xlib.resizeWindow(subWindowID, widgetWidth, widgetHeight, 0);
        moveAndResizeWidget(aNewXPos, aNewYPos, widgetWidth, widgetHeight);
    }

    private void handleUserCloseRequest(final RawRWMCloseNotifyEvent closeEvent) {
        // When the decorator reports that it did not handle the close, the client connection is
        // killed instead.
        if (! hintsDecorator.delete(this, closeEvent.timestamp.value)) {
            xlib.killClient(clientID);
        }
    }
    
    private void handleConfigureRequest(final RawConfigureRequestEvent aConfigureEvent) {
        // Get the client's original size as reported to the client and then make the user's requested changes.
        boolean move = false;
        boolean resize = false;
        boolean restack = false;

        // Start from the client geometry derived from the current frame.
        Geometry clientGeo = Geometry.widgetToClient(this);

        if ((aConfigureEvent.mask & ConfigureWindowAttributes.CWX.getMask()) != 0) {
            move = true;
            clientGeo.x = aConfigureEvent.x;
        }

        if ((aConfigureEvent.mask & ConfigureWindowAttributes.CWY.getMask()) != 0) {
            move = true;
            clientGeo.y = aConfigureEvent.y;
        }

        if ((aConfigureEvent.mask & ConfigureWindowAttributes.CWWidth.getMask()) != 0) {
            resize = true;
            clientGeo.width = aConfigureEvent.width;
        }

        if ((aConfigureEvent.mask & ConfigureWindowAttributes.CWHeight.getMask()) != 0) {
            resize = true;
            clientGeo.height = aConfigureEvent.height;
        }

        if ((aConfigureEvent.mask & ConfigureWindowAttributes.CWBorderWidth.getMask()) != 0) {
            // A border width change only resizes when the client-specified border is enabled; the new width is
            // always remembered.
            if (isClientBorderEnabled()) {
                resize = true;
            }

            setClientBorderWidth(aConfigureEvent.borderWidth);
        }

        if ((aConfigureEvent.mask & ConfigureWindowAttributes.CWStackMode.getMask()) != 0) {
            restack = true;
        }

        // Now convert the requested client geometry back to frame geometry, using the MWMHints given at creation.
        XWindowAttributes attr = new XWindowAttributes(
                new RawGetWindowAttributesReply(0, 0L, (byte) 0, 0, 0, (byte) 0,
                        (byte) 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
                new RawGetGeometryReply(0, 0L, 0, new RawWINDOW(0),
                        clientGeo.x,
                        clientGeo.y,
                        clientGeo.width,
                        clientGeo.height,
                        getClientBorderWidth()));
        Geometry winGeo = Geometry.clientToWidget(attr, ! motifHints.isBordered());
        int effectiveClientBorder = isClientBorderEnabled() ? getClientBorderWidth() : 0;

        // Picks one path: move and resize together, move alone, which leaves the client and
        // sub-window untouched, or resize alone.
        if (move) {
            if (resize) {
                moveAndResizeWindow(winGeo.x, winGeo.y, winGeo.width, winGeo.height, effectiveClientBorder);
            }
            else {
                moveWindow(winGeo.x, winGeo.y);
            }
        }
        else if (resize) {
            resizeWindow(winGeo.width, winGeo.height, effectiveClientBorder);
        }

        if (restack) {
            // An invalid stack mode yields null and no restack, but restack is still reported as
            // true to the decorator.
            final StackMode mode = Enumerations.verifyEnum(StackMode.class, aConfigureEvent.stackMode);

            if (mode != null) {
                Widget siblingWidget;

                // A sibling ID that is absent from the request or not found in this context
                // becomes 0 in the stack call.
                if ((aConfigureEvent.mask & ConfigureWindowAttributes.CWSibling.getMask()) != 0) {
                    siblingWidget = findManagedWidget(aConfigureEvent.sibling.xid);
                }
                else {
                    siblingWidget = null;
                }

                xlib.stackWindow(windowID, mode, siblingWidget == null ? 0 : siblingWidget.getWindowID());
            }
        }

        // Pass the configure request on to the hints decorator for further processing.
        if (hintsDecorator != null) {
            hintsDecorator.configure(this, move, resize, restack);
        }
    }

    private void moveWindow(final int aNewXPos, final int aNewYPos) {
        moveWidget(aNewXPos, aNewYPos);
    }

    @Nullable
    private Widget findManagedWidget(final int aWidgetID) {
        return (Widget)xlib.findContext(aWidgetID, context);
    }

    @Override
    public boolean isRelatedXID(int xid) {
        return super.isRelatedXID(xid) || (xid == clientID);
    }
}
