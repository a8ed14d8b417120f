/*
 * Turns AWT-side listener callbacks for one X client window into RWM notify events for the
 * screen's window-manager client. Each callback captures the data it needs into a BaseRwmRunnable
 * subclass and queues it on the X server's input event queue. When run, the runnable first checks
 * that a window-manager client, an input event server and the X window all still exist, then its
 * privateRun builds the raw event and writes it to that client. Configuration callbacks are
 * filtered against the last reported geometry and translated from AWT to X screen coordinates.
 * Each configure event also carries a snapshot of the AWT stacking order, from which the runnable
 * later derives the sibling this window sits above.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents;

import com.meldavex.rx.jni.awt.ZOrderManager;
import com.meldavex.rx.util.shutdown.VMShutdownManager;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMActivateNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMCloseNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMConfigureNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMDeactivateNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMDeiconifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMIconifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMStateChangeNotifyEvent;
import com.meldavex.rx.xserver.ddx.javami.presentation.IXClientWindow;
import com.meldavex.rx.xserver.ddx.javami.presentation.XClientWindowListener;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.windowconfig.TopLevelWindowManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One bridge serves one IXClientWindow; its fields hold that window's server, screen and root
 * offset, plus the geometry last reported for it.
 */
public class RwmEventBridge implements XClientWindowListener {
    /**
     * The logger for this class.
     */
    private static final Logger logger = LogManager.getLogger();

    /**
     * Key used to look up this server's focus time and change numbers when events are built.
     */
    private final UUID serverID;
    private final int screenNum;

    private final IXClientWindow window;
    /**
     * Origin of the root window in AWT coordinates, read once at construction; every reported
     * location has it subtracted. For example, with the root at (100,50), an AWT location of
     * (130,80) is reported as (30,30).
     */
    private final int xOffset;
    private final int yOffset;
    /**
     * Last location and size reported, kept in AWT coordinates, because they are stored before
     * translateToXScreenCoordinates changes the Point.
     */
    private int lastX;
    private int lastY;
    private int lastWidth;
    private int lastHeight;

    @SuppressWarnings("ConstantConditions")
    public RwmEventBridge(@NotNull IXClientWindow window) {
        // The sentinel values make the first full configuration pass differ from any real
        // location, since no Dimension has width -1, so the first configured() call through
        // handleConfiguration always dispatches.
        lastX = Integer.MIN_VALUE;
        lastY = Integer.MIN_VALUE;
        lastWidth = -1;
        lastHeight = -1;

        final IScreen screen = window.getDixWindow().getScreen();
        final Rectangle rootBounds = screen.getRootWindowBounds();

        serverID = screen.getServer().getServerID();
        screenNum = screen.getMyNum();

        this.window = window;

        xOffset = rootBounds.x;
        yOffset = rootBounds.y;
    }

    static {
        // The shutdown listener is registered only when native z-order events are unavailable and
        // fabricated ones are supported; in any other mode the static block registers nothing.
        if (!ZOrderManager.nativeEventsSupported && ZOrderManager.fabricatedEventsSupported) {
            // This shutdown listener stops the Z-order manager's update timer at VM shutdown
            VMShutdownManager.INSTANCE.addShutdownListener(new Runnable() {
                @Override
                public void run() {
                    ZOrderManager.getInstance().stopUpdateTimer();
                }
            });
        }
    }

    /**
     * The expect* callbacks are no-ops; this bridge reports only changes that have already
     * happened, through configured() and the other notifications.
     */
    @Override
    public void expectLocation(Point location) {
        // Nothing to do
    }

    @Override
    public void expectSize(Dimension size) {
        // Nothing to do
    }

    @Override
    public void expectIconified() {
        // Nothing to do
    }

    @Override
    public void expectDeiconified() {
        // Nothing to do
    }

    @Override
    public void expectZOrder() {
        // Nothing to do
    }

    @Override
    public void configured(XClientWindowListener.ConfigType reason, boolean forceRwmConfigureNotify) {
        // An unforced Move takes the lighter path, which compares location alone. Resize, ZOrder
        // and any forced call go through the full comparison of location and size.
        if (reason == XClientWindowListener.ConfigType.Move && !forceRwmConfigureNotify) {
            // Only report a move if the location differs from the value last reported
            handleMoveConfigurationNoForceEvent();
        } else {
            handleConfiguration(reason, forceRwmConfigureNotify);
        }
    }

    /**
     * The size is not queried here; the last reported width and height are reused and stay
     * unchanged, and only lastX and lastY are updated. Example: with the last location at (10,20),
     * a new location of (10,20) sends nothing, while (15,20) stores 15 and dispatches.
     */
    private void handleMoveConfigurationNoForceEvent() {
        final Dimension size = new Dimension(lastWidth, lastHeight);
        final Point location = window.getWindowLocation();

        if (location.x != lastX || location.y != lastY) {
            lastX = location.x;
            lastY = location.y;

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("RWM managed window moved event for %s at (%d,%d)-[%d,%d]",
                        window.getDixWindow().getXID(), location.x, location.y, size.width, size.height));
            }

            dispatchConfigureNotifyEvent(location, size, window.getPanelInsets());
        }
    }

    private void handleConfiguration(XClientWindowListener.ConfigType reason, boolean forceRwmConfigureNotify) {
        // For Resize, the size returned by applySizeConstraints is what gets compared, stored and
        // reported, not the raw current size.
        final Dimension size =
                (reason == XClientWindowListener.ConfigType.Resize) ? window.applySizeConstraints() : window.getWindowSize();
        final Point location = window.getWindowLocation();

        // ZOrder and forced calls dispatch even when the geometry is unchanged, since a restack
        // can leave the bounds the same. Otherwise any single differing coordinate or dimension
        // triggers a dispatch.
        if (reason == XClientWindowListener.ConfigType.ZOrder ||
                forceRwmConfigureNotify ||
                location.x != lastX ||
                location.y != lastY ||
                size.width != lastWidth ||
                size.height != lastHeight) {
            // The last values are updated before dispatching, so a repeated call with the same
            // geometry is filtered out.
            lastX = location.x;
            lastY = location.y;
            lastWidth = size.width;
            lastHeight = size.height;

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("RWM managed window %s event for %s at (%d,%d)-[%d,%d] %s",
                        (reason == XClientWindowListener.ConfigType.ZOrder) ? "stacked" : "moved/size",
                        window.getDixWindow().getXID(), location.x, location.y, size.width, size.height,
                        (forceRwmConfigureNotify ? "(forced RWM event)" : "")));
            }

            dispatchConfigureNotifyEvent(location, size, window.getPanelInsets());
        }
    }

    @Override
    public void activated(@Nullable Window oppositeAwtWindow) {
        // Only opposite windows that are X client windows are kept; any other AWT window, or none
        // at all, becomes null and is later encoded as window 0.
        final IXClientWindow oppositeXClientWindow =
                (oppositeAwtWindow instanceof IXClientWindow) ? (IXClientWindow) oppositeAwtWindow : null;

        logActivation("activated", oppositeXClientWindow);

        // The focus time is read now, on the callback's thread, and frozen in the runnable rather
        // than read when the queue runs it.
        queueRwmRunnable(new ActivationNotifyRunnable(window, true,
                ViewFocusTime.getInstance().getFocusTime(serverID), oppositeXClientWindow));
    }

    @Override
    public void deactivated(@Nullable Window oppositeAwtWindow) {
        final IXClientWindow oppositeXClientWindow =
                (oppositeAwtWindow instanceof IXClientWindow) ? (IXClientWindow) oppositeAwtWindow : null;

        logActivation("deactivated", oppositeXClientWindow);

        // Deactivation shares ActivationNotifyRunnable with the flag set to false; its event
        // carries the opposite window, while the activate event does not.
        queueRwmRunnable(new ActivationNotifyRunnable(window, false,
                ViewFocusTime.getInstance().getFocusTime(serverID), oppositeXClientWindow));
    }

    /**
     * Debug-only trace; the parameterised form leaves formatting to the logger.
     */
    private void logActivation(String which,
                               @Nullable IXClientWindow opposite) {
        logger.debug("RWM managed window {} {}, opposite is {}",
                window.getDixWindow().getXID(), which, (opposite == null) ? "(none)" :
                        opposite.getDixWindow().getXID());
    }

    @Override
    public void iconified() {
        logger.debug("RWM managed window iconified: {}", window.getDixWindow().getXID());
        // Iconify and deiconify share one runnable class, selected by the boolean flag.
        queueRwmRunnable(new IconificationNotifyRunnable(window, true));
    }

    @Override
    public void deiconified() {
        logger.debug("RWM managed window deiconified: {}", window.getDixWindow().getXID());
        queueRwmRunnable(new IconificationNotifyRunnable(window, false));
    }

    @Override
    public void stateChanged(int oldState, int newState) {
        logger.debug("RWM managed window state changed event for {}, old state is {}, new state is {}",
                window.getDixWindow().getXID(), oldState, newState);
        // Old and new states are passed through unchanged; this code attaches no meaning to their
        // values.
        queueRwmRunnable(new StateChangeNotifyRunnable(window, oldState, newState));
    }

    @Override
    public void closing() {
        logger.debug("RWM managed window close requested: {}", window.getDixWindow().getXID());
        queueRwmRunnable(new CloseNotifyRunnable(window));
    }

    /**
     * Alters the caller's Point in place. Both callers pass a fresh Point from getWindowLocation,
     * after copying its coordinates into lastX and lastY.
     */
    private void dispatchConfigureNotifyEvent(Point location, Dimension size, Insets insets) {
        // Translates location to X server screen coordinates
        translateToXScreenCoordinates(location);

        // The list in zorder will be organized from top to bottom
        final List<Window> zOrder = ZOrderManager.getInstance().getZOrder();

        // The casts keep only the low 16 bits, so a coordinate outside -32768..32767 wraps; for
        // example, 40000 becomes -25536. The change number is also fixed now, for this server and
        // screen.
        final Runnable r = new ConfigureNotifyRunnable(window, (short) location.x, (short) location.y,
                size.width, size.height, zOrder, insets, screenNum,
                ViewChangeNums.getInstance().getChangeNum(serverID, screenNum));

        // Lists only X client windows in the debug trace, top first, skipping plain AWT windows.
        if (logger.isDebugEnabled()) {
            final StringBuilder b = new StringBuilder();
            b.append("RxAWT stacking = ");
            for (Window awtWindow : zOrder) {
                if (awtWindow instanceof IXClientWindow) {
                    com.meldavex.rx.xserver.dix.Window thatWindow =
                            ((IXClientWindow) awtWindow).getDixWindow();
                    b.append(thatWindow.getXID()).append(' ');
                }
            }

            logger.debug(String.format("Queueing RwmConfigureNotify for %s at (%d,%d)-[%d,%d] %s",
                    window.getDixWindow().getXID(), location.x, location.y, size.width, size.height,
                    b.toString()));
        }

        queueRwmRunnable(r);
    }

    private void translateToXScreenCoordinates(Point p) {
        // To X server coordinates from AWT
        p.setLocation(p.x - xOffset, p.y - yOffset);
    }

    /**
     * Every event goes through the server's input event queue, so events are written in the order
     * they were queued, on the thread that drains that queue rather than the AWT thread.
     */
    private void queueRwmRunnable(Runnable r) {
        window.getDixWindow().getServer().queueInputEvent(r);
    }

    /**
     * Runnable queued on the X server's input event queue; it sends its RWM event only if the
     * RWM client and the X window still exist when it runs.
     */
    public static abstract class BaseRwmRunnable implements Runnable {
        protected final IXClientWindow window;

        /**
         * The private constructor means only the nested classes of this file can extend it.
         */
        private BaseRwmRunnable(IXClientWindow window) {
            this.window = window;
        }

        @SuppressWarnings("VariableNotUsedInsideIf")
        @Override
        public final void run() {
            final RawWINDOW rawWindow = new RawWINDOW(window.getDixWindow().getIDvalue());
            final XServer server = window.getDixWindow().getServer();
            final int rwmClientIndex = window.getDixWindow().getScreen().getWmClient();

            /*
             * Throwaway work if:
             * * there is no RWM client for the screen
             * * The server is no longer a real input event server
             * * The associated X window has been destroyed
             */
            ResourceTypeManager rtm = server.getGlobals().getResourceTypeManager();
            // An index of 0 or less means the screen has no window-manager client. The resource
            // lookup confirms the XID still names a window, so events for destroyed windows are
            // dropped silently.
            if ((rwmClientIndex > 0) && server.isInputEventServer() &&
                    ResourceUtil.lookupIDByType(server, window.getDixWindow().getXID(), rtm.rtWindow) != null) {
                final Client rwmClient = server.getGlobals().getClientManager().getClient(rwmClientIndex);
                // This could still be null if the client has been shut down
                if (rwmClient != null) {
                    privateRun(rawWindow, server, rwmClientIndex, rwmClient);
                }
            }
        }

        protected abstract void privateRun(@NotNull RawWINDOW rawWindow, @NotNull XServer server,
                                           int rwmClientIndex, @NotNull Client rwmClient);
    }

    /**
     * Carries the translated geometry, insets, stacking snapshot, screen number and change number
     * for one RwmConfigureNotify.
     */
    public static class ConfigureNotifyRunnable extends BaseRwmRunnable {
        private final short x;
        private final short y;
        private final int width;
        private final int height;
        /**
         * Copied into an array at construction, so the later sibling search is unaffected by
         * changes to the list.
         */
        private final Window[] zorder;
        private final Insets insets;
        private final int screenNum;
        private final int changeNum;

        private ConfigureNotifyRunnable(IXClientWindow window, short x, short y, int width, int height,
                                        List<Window> zorder, Insets insets, int screenNum, int changeNum) {
            super(window);

            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.zorder = zorder.<Window>toArray(new Window[zorder.size()]);
            this.insets = insets;
            this.screenNum = screenNum;
            this.changeNum = changeNum;
        }

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        public boolean isSameWindow(ConfigureNotifyRunnable other) {
            return window == other.window;
        }

        @Override
        protected void privateRun(@NotNull RawWINDOW rawWindow, @NotNull XServer server,
                                  int rwmClientIndex, @NotNull Client rwmClient) {
            // Insets are passed in the order left, top, right, bottom. The above sibling is
            // computed here, at run time, against the resources that exist then.
            final RawRWMConfigureNotifyEvent event = new RawRWMConfigureNotifyEvent(
                    rwmClientIndex, rwmClient.getSequence(),
                    server.getServerIndex(), screenNum, changeNum, rawWindow, getAboveSibling(), x, y, width,
                    height, insets.left, insets.top, insets.right, insets.bottom);

            if (logger.isDebugEnabled()) {
                final StringBuilder b = new StringBuilder();
                b.append("Sending RwmConfigureNotify for ").append(event.window).
                        append(" at (").append(event.x).append(',').append(event.y).append(')').
                        append("-[").append(event.width).append(',').append(event.height).append(']').
                        append(", changeNum = ").append(event.changeNum).append(", stack ");
                // The sentinel siblings are named in the log; any other value is an actual window.
                if (event.aboveSibling.equals(TopLevelWindowManager.STACK_AT_TOP)) {
                    b.append("at top");
                } else if (event.aboveSibling.equals(TopLevelWindowManager.STACK_AT_BOTTOM)) {
                    b.append("at bottom");
                } else {
                    b.append("above ").append(event.aboveSibling);
                }

                logger.debug(b.toString());
            }

            rwmClient.writeEvent(event);
        }

        // Always called from this class' privateRun() on the X input dispatcher thread
        private RawWINDOW getAboveSibling() {
            // Index 0 of the snapshot is the top. Example: for [E, me, C, D], where E and D are X
            // windows on this screen and C is a plain AWT window, E lies above, so the scan below
            // skips C and returns D. If E were on another screen, the result would be
            // STACK_AT_TOP. An index of -1 (not found) also gives STACK_AT_TOP, since the upward
            // scan has nothing to check.
            int myIndex = getZOrderIndex();
            return (isHighestXWindow(myIndex)) ? TopLevelWindowManager.STACK_AT_TOP : getNextLowerXWindow(myIndex);
        }

        // Always called from this class' privateRun() on the X input dispatcher thread
        private RawWINDOW getNextLowerXWindow(int myIndex) {
            // Walks downward from just below this window and stops at the first qualifying X
            // window; if none qualifies, the window is reported as stacked at the bottom.
            RawWINDOW result = null;
            for (int i = myIndex + 1; i < zorder.length; i++) {
                result = getXWindowIfSameXScreen(zorder[i]);
                if (result != null) break;
            }

            if (result == null) {
                result = TopLevelWindowManager.STACK_AT_BOTTOM;
            }

            return result;
        }

        // Always called from this class' privateRun() on the X input dispatcher thread
        private boolean isHighestXWindow(int myIndex) {
            // Any qualifying X window at a lower index means it sits above this one, so this
            // window is not the highest.
            boolean result = true;
            for (int i = myIndex - 1; i >= 0; i--) {
                if (getXWindowIfSameXScreen(zorder[i]) != null) {
                    result = false;
                    break;
                }
            }

            return result;
        }

        // Always called from this class' privateRun() on the X input dispatcher thread
        @Nullable
        private RawWINDOW getXWindowIfSameXScreen(Window awtWindow) {
            // Recall that zorder[] contains a java.awt.Window implementation object; we need the
            // ((IXClientWindow) obj).getDixWindow(), not just the underlying AWT window
            final XServer server = window.getDixWindow().getServer();
            final ResourceTypeManager rtm = server.getGlobals().getResourceTypeManager();

            if (awtWindow instanceof IXClientWindow) {
                com.meldavex.rx.xserver.dix.Window thatWindow =
                        ((IXClientWindow) awtWindow).getDixWindow();

                // Only non-root windows on this screen that still exist as window resources count
                if (!thatWindow.isRoot() &&
                        thatWindow.getScreen() == window.getDixWindow().getScreen() &&
                        ResourceUtil.lookupIDByType(server, thatWindow.getXID(), rtm.rtWindow) == thatWindow) {
                    // Built from the XID value, while run() builds this window's RawWINDOW from
                    // getIDvalue().
                    return new RawWINDOW(thatWindow.getXID().value());
                }
            }

            return null;
        }

        // Always called from this class' privateRun() on the X input dispatcher thread
        private int getZOrderIndex() {
            // Recall that zorder[] contains a java.awt.Window implementation object; we need the
            // ((IXClientWindow) obj).getDixWindow(), not just the underlying AWT window
            int result = -1;
            // Matches by identity of the dix window object, not by XID; the first match wins.
            for (int i = 0; i < zorder.length; i++) {
                Window awtWindow = zorder[i];
                if (awtWindow instanceof IXClientWindow) {
                    if (((IXClientWindow) awtWindow).getDixWindow() == window.getDixWindow()) {
                        result = i;
                        break;
                    }
                }
            }

            // A missing entry is logged but not treated as an error; the caller still gets -1 and
            // the window is reported at the top.
            if (result < 0) {
                //noinspection StringConcatenation
                logger.warn("Window not found in AWT z-order: " + window.getDixWindow().getXID());
            }

            return result;
        }
    }

    private static class ActivationNotifyRunnable extends BaseRwmRunnable {
        private final boolean activate;
        private final int lastFocusTime;
        private final RawWINDOW opposite;

        private ActivationNotifyRunnable(IXClientWindow window, boolean isActivate, int lastFocusTime,
                                         @Nullable IXClientWindow opposite) {
            super(window);

            this.activate = isActivate;
            this.lastFocusTime = lastFocusTime;
            // Null opposite windows are encoded as window 0.
            this.opposite = new RawWINDOW((opposite == null) ? 0 : opposite.getDixWindow().getIDvalue());
        }

        @Override
        protected void privateRun(@NotNull RawWINDOW rawWindow, @NotNull XServer server,
                                  int rwmClientIndex, @NotNull Client rwmClient) {
            // The timestamp is the focus time captured at callback time, not the server's current
            // time.
            if (activate) {
                final RawRWMActivateNotifyEvent event = new RawRWMActivateNotifyEvent(
                        rwmClientIndex, rwmClient.getSequence(),
                        server.getServerIndex(), rawWindow, new RawTIMESTAMP(lastFocusTime));

                logger.debug("Writing RwmActivateNotify: window = {}, deactivating = {}", event.window, opposite);

                rwmClient.writeEvent(event);
            } else {
                final RawRWMDeactivateNotifyEvent event = new RawRWMDeactivateNotifyEvent(
                        rwmClientIndex, rwmClient.getSequence(),
                        server.getServerIndex(), rawWindow, new RawTIMESTAMP(lastFocusTime), opposite);

                logger.debug("Writing RwmDeactivateNotify: window = {}, activating = {}", event.window, opposite);

                rwmClient.writeEvent(event);
            }
        }
    }

    private static class IconificationNotifyRunnable extends BaseRwmRunnable {
        private final boolean iconified;

        private IconificationNotifyRunnable(IXClientWindow window, boolean isIconified) {
            super(window);

            this.iconified = isIconified;
        }

        @Override
        protected void privateRun(@NotNull RawWINDOW rawWindow, @NotNull XServer server,
                                  int rwmClientIndex, @NotNull Client rwmClient) {
            // Both branches send only the window; no geometry or state goes with the event.
            if (iconified) {
                final RawRWMIconifyEvent event = new RawRWMIconifyEvent(
                        rwmClientIndex, rwmClient.getSequence(),
                        server.getServerIndex(), rawWindow);

                rwmClient.writeEvent(event);
            } else {
                final RawRWMDeiconifyEvent event = new RawRWMDeiconifyEvent(
                        rwmClientIndex, rwmClient.getSequence(),
                        server.getServerIndex(), rawWindow);

                rwmClient.writeEvent(event);
            }
        }
    }

    private static class StateChangeNotifyRunnable extends BaseRwmRunnable {
        private final int oldState;
        private final int newState;

        private StateChangeNotifyRunnable(IXClientWindow window, int oldState, int newState) {
            super(window);

            this.oldState = oldState;
            this.newState = newState;
        }

        @Override
        protected void privateRun(@NotNull RawWINDOW rawWindow, @NotNull XServer server,
                                  int rwmClientIndex, @NotNull Client rwmClient) {
            // Carries both the old and new state values, so the client sees the transition, not
            // just the result.
            final RawRWMStateChangeNotifyEvent event = new RawRWMStateChangeNotifyEvent(
                    rwmClientIndex, rwmClient.getSequence(),
                    server.getServerIndex(), rawWindow, oldState, newState);

            rwmClient.writeEvent(event);
        }
    }

    private static class CloseNotifyRunnable extends BaseRwmRunnable {
        private CloseNotifyRunnable(IXClientWindow window) {
            super(window);
        }

        @Override
        protected void privateRun(@NotNull RawWINDOW rawWindow, @NotNull XServer server,
                                  int rwmClientIndex, @NotNull Client rwmClient) {
            // Unlike activation, the timestamp is taken from the server's current time when the
            // runnable runs, not when closing() was called.
            final RawRWMCloseNotifyEvent event = new RawRWMCloseNotifyEvent(
                    rwmClientIndex, rwmClient.getSequence(),
                    server.getServerIndex(), rawWindow,
                    new RawTIMESTAMP(server.getGlobals().getCurrentTime().getTimestamp()));

            rwmClient.writeEvent(event);
        }
    }
}
