package com.meldavex.rx.jni.awt;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ZOrderManager provides mechanisms for fetching or setting the current Z-Order of AWT top level windows (dialogs and frames).
 */
public class ZOrderManager {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Timer period in milliseconds: with fabricated events, the order is polled every 500 ms.
     */
    private static final int EVENT_FABRICATION_INTERVAL = 500;

    /**
     * If true, the native library can hook AWT Windows so that they throw ZOrderEvents when their z-order
     * changes.
     */
    public static final boolean nativeEventsSupported = RxAWT.isHookWindowEventsImplemented() &&
                                                        RxAWT.isUnhookWindowEventsImplemented();

    /**
     * If true, the native library can sort windows by their z-order, so that z-order events can be fabricated.
     */
    public static final boolean fabricatedEventsSupported = RxAWT.isSortWindowsByZOrderImplemented();

    private static final ZOrderManager instance = new ZOrderManager();

    public static ZOrderManager getInstance() {
        return instance;
    }

    /**
     * Index 0 is the topmost window. windows is a live view of this list, so an index in either
     * list refers to the same entry.
     */
    private final ArrayList<ZOrderableImpl> zorderables = new ArrayList<ZOrderableImpl>();
    private final List<Window> windows = new WindowList();
    /**
     * A Swing Timer, so fabricateEvents runs on the event dispatch thread.
     */
    private final Timer fabricateTimer = new Timer(EVENT_FABRICATION_INTERVAL, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            fabricateEvents();
        }
    });
    private final WindowListener windowListener = new MyWindowListener();

    static {
        // The "no z-order events" warning is emitted only when INFO logging is enabled.
        if (logger.isInfoEnabled()) {
            if (nativeEventsSupported) {
                logger.info("Using native z-order events");
            } else if (fabricatedEventsSupported) {
                logger.info("Using fabricated z-order events");
            } else {
                logger.warn("No z-order events supported!");
            }
        }
    }

    private ZOrderManager() {
    }

    /**
     * Returns the windows of all registered {@link ZOrderable}s in z-order, topmost first.
     * <p/>
     * If native z-order events are not supported, the order returned may not be accurate.
     *
     * @return Windows of all registered frames and dialogs.
     */
    public List<Window> getZOrder() {
        // Returns the live view, not a copy: it reflects later changes, and add, set and remove
        // throw UnsupportedOperationException.
        return windows;
    }

    private void debugZOrder() {
        // Debug logging
        if (logger.isDebugEnabled()) {
            logger.debug("-- Global ZOrder is now: --");
            for (int i = 0; i < zorderables.size(); i++) {
                logger.debug("[" + i + "] " + zorderables.get(i).toString() + " | " + windows.get(i).getName());
            }
            logger.debug("---------------------------");
        }
    }

    /**
     * This is called by a ZOrderableImpl when its peer is added to the AWT.
     *
     * @param zOrderable The ZOrderable that needs to be registered
     */
    void add(ZOrderableImpl zOrderable) {
        logger.debug("View (AWT): add window {}", zOrderable);

        // A newly registered window is assumed to be topmost.
        zorderables.add(0, zOrderable);

        debugZOrder();

        if (nativeEventsSupported) {
            RxAWT.hookWindowEvents(zOrderable.getWindow());
        } else if (fabricatedEventsSupported) {
            // Add a window listener so we can reorder the window list during
            // window activations.
            zOrderable.getWindow().addWindowListener(windowListener);
            // The size is 1 right after the first registration, so the timer starts once, not once
            // per window.
            if (zorderables.size() == 1) {
                startUpdateTimer();
            }
        }

    }

    /**
     * Moves zOrderable directly below belowWindow, or to the top if belowWindow is null. Returns true if the
     * order changed.
     */
    boolean change(ZOrderableImpl zOrderable, Window belowWindow) {
        if (logger.isDebugEnabled()) {
            StringBuilder locationBuilder = new StringBuilder();
            if (belowWindow == null) {
                locationBuilder.append("at the top");
            } else {
                locationBuilder.append("below ").append(belowWindow);
            }
            logger.debug("View (ZORDER_EVENT): put {} {}", zOrderable, locationBuilder);
        }

        int oldIndex = zorderables.indexOf(zOrderable);
        if (oldIndex == -1) {
            logger.warn("Window not in z-order: " + zOrderable);
            return false;
        }

        int newIndex = 0;
        if (belowWindow != null) {
            // indexOf returns -1 for an unknown window, so a result of 0 means not found. Example:
            // a below window at index 2 gives newIndex 3.
            newIndex = windows.indexOf(belowWindow) + 1;
            if (newIndex == 0) {
                String message = "Below window not in z-order: " + belowWindow;
                // Logged at debug when this is the only registered window, and at warn otherwise.
                if (zorderables.size() > 1) {
                    logger.warn(message);
                } else {
                    logger.debug(message);
                }
                return false;
            }
        }

        if (oldIndex == newIndex) {
            logger.debug("Window z-order not changing: {}", zOrderable);
            return false;
        }

        zorderables.remove(oldIndex);
        // Removing the old entry shifts later entries up by one. Example: oldIndex 1 with the
        // below window at 3 gives newIndex 4. After the removal the below window sits at 2, so the
        // entry is inserted at 3.
        if (oldIndex < newIndex) {
            --newIndex;
        }
        zorderables.add(newIndex, zOrderable);

        debugZOrder();

        return true;
    }

    /**
     * This is called by a ZOrderableImpl when its peer is removed from the AWT.
     *
     * @param zOrderable The ZOrderable that needs to be removed from the manager
     */
    void remove(ZOrderableImpl zOrderable) {
        logger.debug("View (AWT): remove window {}", zOrderable);

        if (nativeEventsSupported) {
            RxAWT.unhookWindowEvents(zOrderable.getWindow());
        } else if (fabricatedEventsSupported) {
            zOrderable.getWindow().removeWindowListener(windowListener);
        }

        // Removes by identity of the impl; does nothing if it was never added.
        zorderables.remove(zOrderable);

        // Stop fabricating events once the last window is gone
        if (!nativeEventsSupported && fabricatedEventsSupported && zorderables.size() == 0) {
            stopUpdateTimer();
        }

        debugZOrder();
    }

    /**
     * Used when fabricating ZORDERING_EVENTS. This method will fire the ZORDERING_EVENT against the windows if
     * their z-ordering has changed.
     */
    void fabricateEvents() {
        // Snapshot of the current order, which the native call sorts in place. If the sort throws,
        // the array keeps the current order and no event fires. Only RuntimeException is caught
        // here.
        Window[] zorder = windows.toArray(new Window[windows.size()]);

        try {
            RxAWT.sortWindowsByZOrder(zorder);
        } catch (RuntimeException e) {
            logger.error("Native RxAWT code failed", e);
        }

        for (int i = 0; i < windows.size(); i++) {
            Window window = zorder[i];

            // Compared by identity. Each mismatch is moved at once with change(), so later
            // positions compare against the updated list, and windows.get(i - 1) already holds
            // zorder[i - 1].
            if (windows.get(i) != window) {
                ZOrderableImpl zOrderable = zorderables.get(windows.indexOf(window));
                Window belowWindow = (i > 0) ? windows.get(i - 1) : null;

                change(zOrderable, belowWindow);

                // The event fires even if change() reported no move.
                zOrderable.fireZOrderEvent(new ZOrderEvent(window, ZOrderEvent.ZORDER_CHANGED, belowWindow));
            }
        }
    }

    /**
     * Reorders the registered windows to match the given order, topmost first.
     */
    public void setZOrder(Window[] zorder) {
        // Works on a copy; zorderables itself is never reordered here. The entries before i are
        // already settled, so the search for each window starts at i.
        LinkedList<ZOrderableImpl> impls = new LinkedList<ZOrderableImpl>(zorderables);
        if (logger.isDebugEnabled()) {
            logger.debug("-- Copy of Global ZOrder: --");
            for (int i = 0; i < impls.size(); i++) {
                logger.debug("[" + i + "] " + impls.get(i).toString() + " | " + impls.get(i).getWindow().getName());
            }
            logger.debug("---------------------------");
        }
        for (int i = 0; i < zorder.length; i++) {
            Window newWindow = zorder[i];
            ZOrderableImpl newWindowImpl = null;
            int newImplIndex = i;

            for (; newImplIndex < impls.size(); ++newImplIndex) {
                ZOrderableImpl impl = impls.get(newImplIndex);
                if (impl.getWindow() == newWindow) {
                    newWindowImpl = impl;
                    break;
                }
            }
            if (newWindowImpl == null) { //no matching window
                //put a placeholder in the linked list so the indices stay aligned and keep going
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("No ZOrderableImpl exists for java.awt.Window \"%s\" [%d]",
                                               newWindow.getName(), i));
                }
                // A null placeholder keeps copy positions aligned with zorder indices;
                // getPreviousWindow skips these.
                impls.add(i, null);
            } else {
                if (newImplIndex != i) { //window was out of position
                    impls.remove(newImplIndex);
                    impls.add(i, newWindowImpl);
                    // An iconified frame is moved in the copy, so later windows are placed
                    // relative to it, but its native z-order is not touched.
                    if (isIconifiedFrame(newWindowImpl)) { //iconified frames are not moved in the native z-order
                        logger.debug("{} is iconified", newWindowImpl.getZOrderable());
                    } else {
                        Window newImBelowWindow = getPreviousWindow(impls, i);
                        //if newImBelowWindow == null the window is put at the top
                        if (logger.isDebugEnabled()) {
                            logger.debug(String.format("setZOrder() on %s below %s", newWindowImpl.getZOrderable(),
                                                       newImBelowWindow));
                        }
                        // This only asks the window to move. The manager's list changes later,
                        // through z-order events.
                        newWindowImpl.getZOrderable().setZOrder(newImBelowWindow);
                    }
                }
            }
        }
    }

    /**
     * Returns true if the ZOrderable is a frame that is iconified.
     * @param newImpl the ZOrderableImpl to check
     * @return true if iconified frame
     */
    private boolean isIconifiedFrame(ZOrderableImpl newImpl) {
        // Bit test: a frame that is both iconified and maximized (1 | 6 = 7) also
        // counts as iconified.
        return newImpl.getZOrderable() instanceof Frame && (((Frame)newImpl.getZOrderable()).getExtendedState() & Frame.ICONIFIED) != 0;
    }

    /**
     * Returns the nearest window above position i that is not a placeholder, or null if there is none.
     * @param impls current order
     * @param i position
     * @return the window above, or null
     */
    private Window getPreviousWindow(LinkedList<ZOrderableImpl> impls, int i) {
        Window newILowerWindow = null;

        // Walks upward past null placeholders; null means i is the top position.
        for (int j = i - 1; j >= 0; --j) {
            ZOrderableImpl impl = impls.get(j);

            if (impl != null) {
                newILowerWindow = impl.getWindow();
                break;
            }
        }
        return newILowerWindow;
    }

    /**
     * Start the timer that periodically fabricates z-order events.
     */
    private void startUpdateTimer() {
        fabricateTimer.start();
    }


    /**
     * Public, so it can also be called from outside this class; stopping an already stopped timer
     * has no effect.
     */
    public void stopUpdateTimer() {
        fabricateTimer.stop();
    }

    /**
     * An AbstractList that shows the Windows in the order in zorderables.
     */
    private final class WindowList extends AbstractList<Window> {
        @Override
        public Window get(int index) {
            return zorderables.get(index).getWindow();
        }

        @Override
        public int size() {
            return zorderables.size();
        }
    }

    /**
     * Used to invoke fabricateEvents() when a Window is activated.
     */
    private class MyWindowListener extends WindowAdapter {
        @Override
        public void windowActivated(WindowEvent e) {
            // Activation triggers an immediate resync instead of waiting for the next timer tick.
            fabricateEvents();
        }
    }
}
