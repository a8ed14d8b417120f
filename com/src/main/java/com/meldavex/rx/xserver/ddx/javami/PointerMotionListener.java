/*
 * Turns Swing mouse input on one window into X pseudo-raw pointer events and hands them to the
 * server. Presses, releases, moves and drags all go through handleMouseEvent, which works out
 * root-relative coordinates, tells the shared cursor listeners the screen position, and builds the
 * matching press, release or motion event. Depending on a setting, presses and releases either go
 * straight out or are held in a buffer under a one-shot timer. That buffer is flushed when the
 * timer fires or when real motion arrives. The listener list and the entered flag are static, so
 * every instance shares them, and staticAdapter exposes them through ICursorPositionSource.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.PointerMotionType;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.RawSETofPOINTER_MOTION;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawButtonPressEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawButtonReleaseEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawMotionNotifyEvent;
import com.meldavex.rx.xserver.ddx.javami.presentation.IXWindowPresentation;
import com.meldavex.rx.xserver.ddx.javami.presentation.cursor.ICursorPositionListener;
import com.meldavex.rx.xserver.ddx.javami.presentation.cursor.ICursorPositionSource;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class PointerMotionListener extends MouseAdapter {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Class-wide, so a listener added once hears cursor moves and enter/exit changes from every
     * window that has one of these listeners.
     */
    private static final List<ICursorPositionListener> positionListeners = new ArrayList<ICursorPositionListener>();
    /**
     * Holds whichever enter or exit arrived most recently from any instance, not per-window state.
     */
    private static boolean lastEntered = false;

    protected final Window rootWindow;
    protected final boolean iAmRoot;
    protected final XServer server;
    private final XSessionElement settings;

    /**
     * Events held back while clicks are being consolidated, in arrival order; emptied by
     * forwardMouseEvents.
     */
    private List<IRawEvent> mouseEventList = new ArrayList<IRawEvent>();
    @NotNull
    private final RawWINDOW rawRootWindow;
    private final IXWindowPresentation topLevelWindow;
    private final IForwardRawEvents forwardRawEvents;
    /**
     * One-shot timer whose expiry flushes the held events through timerAction.
     */
    private Timer consolidateTimer;
    private ActionListener timerAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            forwardMouseEvents();
        }
    };

    public static void addListener(ICursorPositionListener listener) {
        positionListeners.add(listener);
    }

    public static void removeListener(ICursorPositionListener listener) {
        positionListeners.remove(listener);
    }

    public static boolean isLastEntered() {
        return lastEntered;
    }

    /**
     * Listeners are notified on every call, even when the value does not change.
     */
    private static void setLastEntered(boolean enter) {
        lastEntered = enter;
        logger.debug("Pointer has {} an X window", enter ? "entered" : "exited");
        for (final ICursorPositionListener listener : positionListeners)
            listener.cursorEntry(lastEntered);
    }

    /**
     * PointerMotionListener
     * 
     * Constructor.
     * 
     * @param window The Window that is being watched
     * @param topWindow The top-level WindowPresentation that is managing the Window
     */
    public PointerMotionListener(@NotNull Window window, IXWindowPresentation topWindow) {
        super();
        // The root window comes from the watched window's screen; iAmRoot then decides how
        // handleMouseEvent turns Swing coordinates into root coordinates.
        rootWindow = window.getScreen().getRootWindow();
        iAmRoot = window == rootWindow;
        server = window.getServer();
        settings = server.getSettings();
        rawRootWindow = new RawWINDOW(rootWindow.getIDvalue());
        topLevelWindow = topWindow;
        // The interval is read once here, and setRepeats(false) makes each start give a single
        // flush.
        consolidateTimer = new Timer(settings.getConsolidateMouseClicksInterval(), timerAction);
        consolidateTimer.setRepeats(false);
        // The forwarding strategy is fixed at construction, so changing the setting later does not
        // affect existing listeners.
        forwardRawEvents = settings.isEnableConsolidateMouseClicks() ? new ForwardRawEventsConsolidateMouseClicks() : new ForwardRawEvents();
    }
    
    /**
     * Wraps the static listener state in an interface object, so callers can depend on
     * ICursorPositionSource rather than on this class.
     */
    public static ICursorPositionSource staticAdapter = new ICursorPositionSource() {
        @Override
        public boolean isLastEntered() {
            return PointerMotionListener.isLastEntered();
        }
        
        @Override
        public void addListener(ICursorPositionListener listener) {
            PointerMotionListener.addListener(listener);
        }
        
        @Override
        public void removeListener(ICursorPositionListener listener) {
            PointerMotionListener.removeListener(listener);
        }
    };

    //------------------------------------------------------------------------
    // MouseListener and MouseMotionListener methods
    //------------------------------------------------------------------------
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(@NotNull MouseEvent e) {
        handleMouseEvent(e);
    }

    @Override
    public void mouseReleased(@NotNull MouseEvent e) {
        handleMouseEvent(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        setLastEntered(true);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        setLastEntered(false);
    }

    @Override
    public void mouseDragged(@NotNull MouseEvent e) {
        handleMouseEvent(e);
    }

    @Override
    public void mouseMoved(@NotNull MouseEvent e) {
        handleMouseEvent(e);
    }

    @Override
    public void mouseWheelMoved(@NotNull MouseWheelEvent e) {
        // Both buttons start at 0, so a mouse-wheel setting outside the two mapped cases sends
        // button 0.
        short scrollUp = 0;
        short scrollDown = 0;
        switch (server.getSettings().getMouseWheel()) {
            case DISABLE_SCROLL:
                return;
            case MAP_SCROLL_UP_TO_BUTTON4__SCROLL_DOWN_TO_BUTTON5:
                scrollUp = 4; scrollDown = 5;
                break;
            case MAP_SCROLL_UP_TO_BUTTON5__SCROLL_DOWN_TO_BUTTON4:
                scrollUp = 5; scrollDown = 4;
                break;
            default:
                break;
        }
        // Zero or positive rotation counts as scrolling down. For example, rotation -1 with the
        // button4/button5 mapping gives scrollUp, which is button 4.
        final short buttonNumber = (e.getWheelRotation() >= 0) ? scrollDown : scrollUp;
        logger.debug("Wheel event, button {}, time={}", buttonNumber, e.getWhen());
        final PseudoRawButtonPressEvent rawPressEvent;
        final PseudoRawButtonReleaseEvent rawReleaseEvent;
        // Each wheel step becomes an immediate press followed by a release, sent straight to the
        // server without click consolidation and without a position.
        rawPressEvent = new PseudoRawButtonPressEvent(buttonNumber, (byte) 0, rawRootWindow, e.getModifiersEx());
        server.forwardSwingEvent(rawPressEvent);
        rawReleaseEvent = new PseudoRawButtonReleaseEvent(buttonNumber, (byte) 0, rawRootWindow, e.getModifiersEx());
        server.forwardSwingEvent(rawReleaseEvent);
    }

    //------------------------------------------------------------------------
    // Private help methods
    //------------------------------------------------------------------------
    /**
     * handleMouseEvent
     * 
     * @param rawEvent
     *            The particular event that has occurred (press, release,move,drag)
     */
    private void handleMouseEvent(@NotNull MouseEvent rawEvent) {
        // The top-level presentation is told about every pointer event before it is translated.
        topLevelWindow.onMouseEvent();

        final int absX, absY;
        final short rootX, rootY;
        absX = rawEvent.getXOnScreen();
        absY = rawEvent.getYOnScreen();
        // For the root window, Swing coordinates are already root-relative. Otherwise root
        // coordinates are screen position minus the root content origin: absX 500 with origin x
        // 100 gives rootX 400. The cast to short truncates values beyond 32767.
        if (iAmRoot) {
            rootX = (short) rawEvent.getX();
            rootY = (short) rawEvent.getY();
        } else {
            final Point rootContentOrigin = rootWindow.getDDXWindow().getPresentation().getAbsContentOrigin();
            rootX = (short) (absX - rootContentOrigin.x);
            rootY = (short) (absY - rootContentOrigin.y);
        }
        // Listeners get screen coordinates for every handled event, including presses and motions
        // that are later ignored as echoes.
        for (final ICursorPositionListener listener : positionListeners)
            listener.cursorMoved(absX, absY);
        final PseudoRawButtonPressEvent rawPressEvent;
        final PseudoRawButtonReleaseEvent rawReleaseEvent;

        switch (rawEvent.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            // Press events that Swing reports without a button are dropped.
            if (rawEvent.getButton() != MouseEvent.NOBUTTON) {
                 logger.debug("Pressed button {} at ({},{}), time={}", rawEvent.getButton(), rootX, rootY, rawEvent.getWhen());
                 rawPressEvent = new PseudoRawButtonPressEvent((short) rawEvent.getButton(), (byte) 0, rawRootWindow, rawEvent.getModifiersEx());
                 logger.debug("Pressed button {} at ({},{}), time={}", rawEvent.getButton(), rootX, rootY, rawEvent.getWhen());
                 // Depending on the strategy chosen in the constructor, the press is either
                 // buffered or sent at once.
                 forwardRawEvents.forwardRawPressEvent(rawPressEvent);
            }
            break;
        case MouseEvent.MOUSE_RELEASED:
            if (rawEvent.getButton() != MouseEvent.NOBUTTON) {
                rawReleaseEvent = new PseudoRawButtonReleaseEvent((short) rawEvent.getButton(), (byte) 0, rawRootWindow, rawEvent.getModifiersEx());
                logger.debug("Released button {} at ({},{}), time={}", rawEvent.getButton(), rootX, rootY, rawEvent.getWhen());
                forwardRawEvents.forwardRawReleaseEvent(rawReleaseEvent);
            }
            break;
        case MouseEvent.MOUSE_MOVED:
        case MouseEvent.MOUSE_DRAGGED:
            // Motion that echoes a position the X client itself set is dropped here, before
            // stopTimer, so such echoes never flush pending clicks.
            if (server.getPointerMotionSynchronizer().isIgnoreThisMotion(absX, absY))
                break;
            // Mouse motion (direct or via drag) cancels any pending consolidation of mouse clicks:
            stopTimer();
            // Mouse motion is reported via this pseudo-raw mouse motion event:
            final PseudoRawMotionNotifyEvent rawMotionEvent = new PseudoRawMotionNotifyEvent((byte) 0, rawRootWindow, rootX, rootY, RawSETofPOINTER_MOTION
                    .create(EnumSet.of(PointerMotionType.PointerRelative)));
            logger.debug("Motion to ({}','{})", rootX, rootY);
            server.forwardSwingEvent(rawMotionEvent);
            // A drag while the pointer is grabbed is also reported to the root window's DDX window
            // as window movement.
            if (rawEvent.getID() == MouseEvent.MOUSE_DRAGGED && server.getGlobals().getInputInfo().getPointer().isGrabbed()) {
                rootWindow.getDDXWindow().windowMoving();
            }
            break;
            
        }
    }

    /**
     * A running timer is not restarted, so the interval counts from the first buffered press and
     * later presses join the same batch.
     */
    private void startTimer() {
        if (!consolidateTimer.isRunning())
            consolidateTimer.start();
    }

    /**
     * The flush happens only while the timer runs; once it has fired, timerAction has already
     * emptied the buffer.
     */
    private void stopTimer() {
        if (consolidateTimer.isRunning()) {
            consolidateTimer.stop();
            forwardMouseEvents();
        }
    }

    /**
     * Sends the held events in insertion order, then clears the list so none are sent twice.
     */
    private void forwardMouseEvents() {
        if (!mouseEventList.isEmpty()) {
            for (IRawEvent entry : mouseEventList)
                server.forwardSwingEvent(entry);
            mouseEventList.clear();
        }
    }
    
    /**
     * Strategy used by handleMouseEvent for button events; motion is always forwarded directly.
     */
    private interface IForwardRawEvents {
        void forwardRawPressEvent(PseudoRawButtonPressEvent rawPressEvent);

        void forwardRawReleaseEvent(PseudoRawButtonReleaseEvent rawReleaseEvent);
    }
    
    /**
     * A press is buffered and starts the timer. A release is buffered only while the timer runs.
     * So press and release within the interval go out together when the timer fires, while a
     * release after expiry follows the already-sent press immediately.
     */
    private class ForwardRawEventsConsolidateMouseClicks implements IForwardRawEvents {
        @Override
        public void forwardRawPressEvent(PseudoRawButtonPressEvent rawPressEvent) {
            mouseEventList.add(rawPressEvent);
            startTimer();
        }

        @Override
        public void forwardRawReleaseEvent(PseudoRawButtonReleaseEvent rawReleaseEvent) {
            if (consolidateTimer.isRunning())
                mouseEventList.add(rawReleaseEvent);
            else
                server.forwardSwingEvent(rawReleaseEvent);
        }
    }
    
    /**
     * Pass-through strategy used when click consolidation is disabled; each event reaches the
     * server as soon as it is handled.
     */
    private class ForwardRawEvents implements IForwardRawEvents {
        @Override
        public void forwardRawPressEvent(PseudoRawButtonPressEvent rawPressEvent) {
            server.forwardSwingEvent(rawPressEvent);
        }

        @Override
        public void forwardRawReleaseEvent(PseudoRawButtonReleaseEvent rawReleaseEvent) {
            server.forwardSwingEvent(rawReleaseEvent);
        }
    }
}
