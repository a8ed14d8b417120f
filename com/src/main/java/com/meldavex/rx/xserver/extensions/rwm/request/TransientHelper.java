/*
 * Finds unmanaged top-level windows that are transient for a given window, hold the keyboard focus
 * or grab, or are overlapping menus, and if any exist sends a fake button press and release on the
 * screen's root window on behalf of a client. dismissTransientForWindow asks findTransientsFor for
 * the candidates and sends nothing when the list is empty. When the pointer lies inside the union
 * of the candidates' effective borders, an XTest motion first moves it one pixel above the
 * activating window, the click follows, and a second motion puts the pointer back. Every request
 * is built for the given client and run at once.
 */
package com.meldavex.rx.xserver.extensions.rwm.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xtest.RawFAKEEVENT;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawButtonPressRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawButtonReleaseRequest;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestFakeInputRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.deviceclass.FocusClass;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.HotSpot;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.Visibility;
import com.meldavex.rx.xserver.dix.window.WalkTree;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XtestFakeEventType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class for dismissing transient windows.
 */
public class TransientHelper {
    /**
     * Pairs a press with its release on one fixed root window, so both branches of
     * dismissTransientForWindow can issue the same click without repeating the request
     * construction.
     */
    private static class ButtonPressRelease {
        private final Client client;
        private final RawWINDOW rawRootWindow;

        private ButtonPressRelease(Client client, RawWINDOW rawRootWindow) {
            this.client = client;
            this.rawRootWindow = rawRootWindow;
        }

        /**
         * The press is built and run before the release is even created, so if the press throws,
         * no release is sent. Both requests use identical argument values.
         */
        public void run() throws ErrorException {
            final Request press;
            press = new RawButtonPressRequest((short) 1,
                                              (byte) 0,
                                              rawRootWindow,
                                              -1163067392
                                          ).createRealRequest(client);
            press.runRequest();
            final Request release;
            release = new RawButtonReleaseRequest((short) 1,
                                                  (byte) 0,
                                                  rawRootWindow,
                                                  -1163067392
                                              ).createRealRequest(client);
            release.runRequest();
        }
    }

    /**
     * Returns without sending anything when findTransientsFor yields an empty list, which includes
     * every case where the window is itself transient or the pointer is not grabbed.
     * deactivateOpposite only spares a menu that is the window being activated.
     */
    static void dismissTransientForWindow(Client client, @NotNull Window window, @Nullable Window deactivateOpposite) throws ErrorException {
        List<Window> transients = findTransientsFor(window, deactivateOpposite);
        if (!transients.isEmpty()) {
            // The root's XID is wrapped once and shared by the click and both motion requests.
            final RawWINDOW rawRootWindow = new RawWINDOW(window.getScreen().getRootWindow().getXID().value());
            final TransientHelper.ButtonPressRelease pressRelease = new TransientHelper.ButtonPressRelease(client, rawRootWindow);

            // If the cursor is currently over one of the transients, move the cursor
            // above the activating window, issue the button press and release, then
            // move it back to its current position.

            if (isCursorOverTransients(transients)) {
                final HotSpot cursorAt;
                final Request moveAboveWindow;
                final Request restoreCursor;

                // Get the current position of the cursor
                cursorAt = window.getServer().getSprite().getHotPhys();

                // Keeps the cursor's x and uses the window's y minus one; for example, a cursor at
                // (300, 200) over a window whose y is 50 is moved to (300, 49).
                moveAboveWindow = new RawXtestFakeInputRequest(0,
                                                               0L,
                                                               new RawFAKEEVENT((short) XtestFakeEventType.MotionNotify.ordinal()),
                                                               XBoolean.False.ordinal(),
                                                               new RawTIMESTAMP(0),
                                                               rawRootWindow,
                                                               cursorAt.getX(),
                                                               window.getY() - 1).createRealRequest(client);
                assert moveAboveWindow != null;

                // Built before anything runs, so a failure while creating either motion request
                // leaves the cursor where it was.
                restoreCursor = new RawXtestFakeInputRequest(0,
                                                             0L,
                                                             new RawFAKEEVENT((short) XtestFakeEventType.MotionNotify.ordinal()),
                                                             XBoolean.False.ordinal(),
                                                             new RawTIMESTAMP(0),
                                                             rawRootWindow,
                                                             cursorAt.getX(),
                                                             cursorAt.getY()).createRealRequest(client);
                assert restoreCursor != null;

                // The finally block puts the saved position back even when the move or the click
                // throws.
                try {
                    moveAboveWindow.runRequest();
                    pressRelease.run();
                } finally {
                    restoreCursor.runRequest();
                }
            } else {
                // The cursor is not currently over any of the transients, just issue
                // the button press and release at the current location.
                pressRelease.run();
            }
        }
    }

    /**
     * Tests whether the pointer's physical hot spot lies inside the union of every transient's
     * effective border. The server is taken from the first element, so the empty check has to come
     * first.
     */
    private static boolean isCursorOverTransients(List<Window> transients) {
        if (transients.isEmpty())
            return false;

        final HotSpot cursorAt = transients.get(0).getServer().getSprite().getHotPhys();

        // A fresh region accumulates all the borders, so overlapping or disjoint transients are
        // covered by a single containment check.
        final RegionWriter borderSpace = RegionFactory.getInstance().createRegionWriter();
        for (final Window trans : transients)
            borderSpace.union(trans.getEffectiveBorder());

        return borderSpace.containsPoint(cursorAt.getX(), cursorAt.getY());
    }

    /**
     * Walk the tree of windows from the screen's root window, looking for windows
     * that should be closed.
     * <p>
     * The windows that we're looking for are anything that is not managed, and is
     * basically viewable (not NotViewable), that is transient for the current
     * window, has the keyboard focus, or is an overlapping menu.
     */
    private static List<Window> findTransientsFor(@NotNull Window window, @Nullable final Window deactivateOpposite) {
        // Stays empty unless the window is not transient itself and the pointer is grabbed. The
        // caller treats an empty result as nothing to dismiss.
        final List<Window> result = new ArrayList<>();

        // Walk the tree of windows, find windows that should be closed.
        if (!isTransientWindow(window) &&
            window.getServer().getGlobals().getInputInfo().getPointer().isGrabbed()) {

            // The keyboard grab and focus are read once before the walk, so every visited child is
            // compared against the same state.
            final Grab kbdGrab = window.getServer().getGlobals().getInputInfo().getKeyboard().getGrab();
            final FocusClass focus =
                window.getServer().getGlobals().getInputInfo().getKeyboard().getFocus();

            window.getScreen().getRootWindow().walkTree(new IVisitWindow() {
                @Override
                @NotNull
                public WalkTree visit(@NotNull Window child, Object data) {
                    // Only the root returns WalkChildren, so the walk is asked to descend below
                    // the root and no further. The root's direct children are therefore the only
                    // candidates.
                    WalkTree walkResult = WalkTree.DoNotWalkChildren;
                    if (child.isRoot()) {
                        walkResult = WalkTree.WalkChildren;
                    } else {
                        /* child is not this window */
                        boolean isDifferentWindow = (child != window) && (child != window.getParent());
                        /* and child is not managed */
                        boolean isNotManaged = !child.isRWMManaged();
                        /* and child is realized */
                        boolean isRealized = child.getVisibility() != Visibility.NotViewable;
                        /* and child is transient for the window */
                        boolean isTransientFor = child.isTransientForParent(window);
                        /* or the keyboard focus is on the window */
                        boolean isFocused = focus.isOnThisWindow(child) ||
                                            (kbdGrab != null && kbdGrab.getWindow() == child);
                        /* or window is a menu that overlaps the window and is not being activated */
                        boolean isMenu = isMenuClass(child.getStringsProperty(67)); // 67 is the WM_CLASS atom
                        boolean isOverlappingWindow = isOverlapping(child, window);
                        boolean isActivating = child == deactivateOpposite;
                        // A child must be neither the window nor its parent, must be unmanaged and
                        // viewable, and must then match one of three reasons. For example, an
                        // unmanaged, viewable menu that overlaps the window is added, but not when
                        // it is deactivateOpposite.
                        if (isDifferentWindow && isNotManaged && isRealized &&
                            (isTransientFor || isFocused || (isMenu && isOverlappingWindow && !isActivating))) {
                            result.add(child);
                        }
                    }

                    return walkResult;
                }
            }, null);
        }

        return result;
    }

    /**
     * Overlap is judged on the two windows' default clip regions.
     */
    private static boolean isOverlapping(Window child, Window window) {
        return child.getDefaultClip().overlaps(window.getDefaultClip());
    }

    /**
     * True only for a class list of exactly two strings whose second entry equals "Menu". For
     * example, {"app", "Menu"} matches, while {"Menu"} and {"app", "menu"} do not.
     */
    private static boolean isMenuClass(String[] WM_CLASS) {
        return WM_CLASS.length == 2 &&
               WM_CLASS[1].equals("Menu");
    }

    /**
     * A window counts as transient if it names a transient-for window, or if it is unmanaged and
     * is either a menu or the root's first child. Such a window never collects any candidates in
     * findTransientsFor.
     */
    private static boolean isTransientWindow(Window window) {
        return window.getTransientForWindow() != null ||
              (!window.isRWMManaged() && (isMenuClass(window.getStringsProperty(67)) ||
                                          window == window.getRootWindow().getFirstChild()));
    }

    /**
     * Prevents instantiation; every entry point is static.
     */
    private TransientHelper() {
    }
}
