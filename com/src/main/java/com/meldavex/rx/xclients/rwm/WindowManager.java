package com.meldavex.rx.xclients.rwm;

import com.meldavex.rx.xclients.connection.ErrorReplyException;
import com.meldavex.rx.xclients.lib.QueryTreeResult;
import com.meldavex.rx.xclients.lib.XWindowAttributes;
import com.meldavex.rx.xclients.lib.Xlib;
import com.meldavex.rx.xclients.protocol.datatypes.SETofEVENTBuilder;
import com.meldavex.rx.xclients.rwm.hints.IHintsDecorator;
import com.meldavex.rx.xclients.rwm.widget.Geometry;
import com.meldavex.rx.xclients.rwm.widget.IWidgetFactory;
import com.meldavex.rx.xclients.rwm.widget.RWMWindow;
import com.meldavex.rx.xclients.rwm.widget.Widget;
import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeQueryExtentsReply;
import com.meldavex.rx.xserver.dix.structures.WindowMappedState;
import com.meldavex.rx.xserver.dix.window.Gravity;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.dix.windowmgr.MWMHints;
import com.meldavex.rx.xserver.dix.windowmgr.WMHints;
import com.meldavex.rx.xserver.dix.windowmgr.WMHintsFlag;
import com.meldavex.rx.xserver.dix.windowmgr.WMSizeHintsFlag;
import com.meldavex.rx.xserver.dix.windowmgr.WMState;
import com.meldavex.rx.xserver.dix.windowmgr.WMStateState;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOperation;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class WindowManager implements IWindowManager {
    private static final Logger logger = LogManager.getLogger();

    private static final int PIXMAP_NONE = 0;

    private final Xlib xlib;

    private final int rootWindowID;

    /**
     * Atom IDs are interned once, created if the server does not know them yet, and reused for
     * every window.
     */
    private final int wmState;
    private final int netWmFrameExtents;

    /**
     * The list of top-level RWMWindows that have been created by this window manager.
     */
    private final List<RWMWindow> windowList;

    /**
     * Queried once. Shape input selection and extent queries are sent only when this is true.
     */
    private final boolean shapeEnabled;

    private final IWidgetFactory widgetFactory;
    private IHintsDecorator hintsDecorator;

    /**
     * A constructor for a window manager helper class.
     *
     * @param aXlib The reference to the Xlib instance created by the window manager
     * @param aWidgetFactory The factory used to create widgets for managed windows
     * @param aRootWindowID The ID of the root window
     */
    public WindowManager(Xlib aXlib, IWidgetFactory aWidgetFactory, int aRootWindowID) {
        xlib = aXlib;
        widgetFactory = aWidgetFactory;
        rootWindowID = aRootWindowID;

        // Newly managed windows are inserted at index 0, so the list runs from newest to oldest.
        windowList = new LinkedList<RWMWindow>();

        shapeEnabled = xlib.isShapeQueryVersion(1, 0);

        wmState = xlib.internAtom("WM_STATE", false);
        netWmFrameExtents = xlib.internAtom("_NET_WM_FRAME_EXTENTS", false);
    }

    @Override
    public void setHintsDecorator(IHintsDecorator aHintsDecorator) {
        hintsDecorator = aHintsDecorator;
    }

    @Override
    public int getRootWindowID() {
        return rootWindowID;
    }

    @Override
    public void manageExistingWindows() {
        // Children already registered in the factory context are skipped, and so are unmapped
        // ones. A child that vanished reads as unmapped. Adopted windows are managed without
        // repositioning.
        QueryTreeResult result = xlib.queryTree(rootWindowID);
        for (Integer wid : result.getChildren()) {
            if (xlib.findContext(wid, widgetFactory.getContext()) == null) {
                if (isWindowMapped(wid)) {
                    manageWindow(wid, false);
                }
            }
        }
    }

    /**
     * Manage a top-level client window in this window manager.  Basically, construct
     * its Widget object, create a new parent for it from the window manager to manipulate,
     * and set up that parent to receive appropriate events.  The window is reparented to
     * its new parent and is saved in the client's save set.
     *
     * @param aClientWindowID
     *            The id of a candidate top level window.
     * @param aRepositionFlag A flag indicating the window should be repositioned.
     */
    @Override
    public void manageWindow(Integer aClientWindowID, boolean aRepositionFlag) {
        // Note that all calls to an X server could result in an
        // ErrorReplyException, if the window being handled disappears during
        // these calls.

        XWindowAttributes attr;

        try {
            // Each step below can fail if the client destroys its window meanwhile. Any failure
            // before the widget exists simply abandons management.
            attr = xlib.getWindowAttributes(aClientWindowID);
        } catch (ErrorReplyException e) {
            logger.debug("Can't manage a non-existent window: " + aClientWindowID, e);
            return;
        }

        // Override-redirect windows, such as menus and tooltips, are left to place themselves.
        if (attr.getOverrideRedirect() == 1) {
            logger.debug("Window {} has override-redirect set, not managing.", aClientWindowID);
            return;
        }

        if (findManagedWidget(aClientWindowID) != null) {
            // Check if we are already managing this window, or not.
            logger.debug("Window {} is already managed", aClientWindowID);
            return;
        }

        try {
            if (getWMState(aClientWindowID) == WMStateState.Withdrawn) {
                logger.debug("Skipping management of a withdrawn window: {}", aClientWindowID);
                return;
            }
        } catch (ErrorReplyException e) {
            logger.debug("Error retrieving WMState or WMHints: " + aClientWindowID, e);
            return;
        }

        MWMHints mwmHints;
        try {
            mwmHints = xlib.getMotifHints(aClientWindowID);
        } catch (ErrorReplyException e) {
            logger.debug("Error retrieving MWMHints: " + aClientWindowID, e);
            return;
        }

        // The frame geometry is derived from the client's attributes and from whether the Motif
        // hints ask for a border.
        Geometry geo = Geometry.clientToWidget(attr, mwmHints.isBordered());

        // Finally create the window (this involves interacting with the X
        // server, so even though we test above, it still can break here).
        RWMWindow win;
        try {
            win = createRWMWindow(aClientWindowID, attr, geo, mwmHints);
        } catch (ErrorReplyException e) {
            logger.debug("Skipping withdrawn window: " + aClientWindowID, e);
            return;
        }

        // The widget is registered before wrapping, so later events for the client find it and
        // unmanageWindow has an entry to delete if wrapping fails.
        xlib.saveContext(aClientWindowID, widgetFactory.getContext(), win);

        // Next, we reparent the client under the Widget, and set up the Geometry.
        try {
            wrapClientWindow(win);
        } catch (ErrorReplyException e) {
            // The window has most likely been destroyed.
            logger.debug("Client window 0x{} disappeared while attempting to manage it.", Integer.toHexString(aClientWindowID));
            // Passing true tells unmanageWindow to send no requests that name the client window,
            // which is treated as gone.
            unmanageWindow(win, true);
        }
    }

    /**
     * Returns the current state of a client window.  Note that if the client does not have a WM_STATE property,
     * this method will check for a WM_HINTS property and use the state hint there (if set).  If neither of these
     * are set, the state is assumed to be Normal.
     *
     * @param aClientWindowID The client window to check for a state.
     * @return The state of the window.
     */
    private WMStateState getWMState(Integer aClientWindowID) {
        WMStateState state = getWMStateState(aClientWindowID);
        // Fallback when WM_STATE gives Undefined or Withdrawn: a WM_HINTS StateHint of X yields X,
        // a StateHint of Withdrawn yields Normal, and no StateHint at all yields Normal.
        if (state == WMStateState.Undefined || state == WMStateState.Withdrawn) {
            WMHints wmHints = xlib.getWMHints(aClientWindowID);
            if (wmHints.getFlags().contains(WMHintsFlag.StateHint)) {
                state = wmHints.getInitialState();

                // For backwards compatibility with older clients, initial state withdrawn == normal (ICCCM 4.1.4)
                if (state == WMStateState.Withdrawn) {
                    state = WMStateState.Normal;
                }
            }
            else {
                state = WMStateState.Normal;
            }
        }
        return state;
    }

    /**
     * Creates the RWMWindow used by RWM to manage a client window.
     *
     * @param aClientWindowID The ID of the client window being managed.
     * @param attr The fetched attributes of the client window.
     * @param geo The geometry for the new parent window.
     * @param mwmHints The Motif window manager hints for the client window.
     * @return The newly created RWMWindow to use for managing the client window.
     */
    private RWMWindow createRWMWindow(Integer aClientWindowID, XWindowAttributes attr, Geometry geo, MWMHints mwmHints) {
        RWMWindow win = widgetFactory.createWindow(rootWindowID, aClientWindowID, WindowClass.InputOutput, geo, mwmHints);
        win.setHintsDecorator(hintsDecorator);
        win.setColormapID(attr.getColormapID());
        // The new window is put at the front of windowList.
        win.setCurrentLayer(windowList);      // only top-level windows are handled here
        win.getCurrentLayer().add(0, win);
        win.setClientBorderWidth(attr.getBorderWidth());
        return win;
    }

    /**
     * Reparents the client window to the RWMWindow associated with it.
     *
     * @param win The RWMWindow managing the client window.
     */
    private void wrapClientWindow(RWMWindow win) {
        final int aClientWindowID = win.getClientID();

        // Set the window event mask so we will handle any map requests for this client window
        SETofEVENTBuilder inputMask = new SETofEVENTBuilder();
        inputMask.setSubstructureRedirect();
        inputMask.setSubstructureNotify();
        // Redirect is selected on the frame before the client is reparented into it. The client's
        // later map and configure requests then come to the window manager instead of taking
        // effect directly.
        xlib.selectInput(win.getParentOfClientID(), inputMask.build());

        // The grab keeps other clients' requests from interleaving while the client is added to
        // the save set, reparented and configured.
        xlib.runWithServerGrab(new Runnable() {
            @Override
            public void run() {
                // Put the existing window in a save set, so that even if we
                // terminate unexpectedly, the client window won't die, too.
                xlib.addToSaveSet(aClientWindowID);

                // Remove the client's own border unless client borders are enabled.
                if (!win.isClientBorderEnabled()) {
                    xlib.setWindowBorderWidth(aClientWindowID, 0);
                }

                // Frame extents are published as four zeros, in the EWMH order left, right, top,
                // bottom.
                xlib.changeWindowProperty(aClientWindowID,
                                          netWmFrameExtents,
                                          6,
                                          PropertyMode.Replace,
                                          new int[] { 0, 0, 0, 0 });

                // Make the decorated window this client window's parent, and
                // position appropriately.
                xlib.reparentWindow(aClientWindowID, win.getParentOfClientID(), 0, 0);

                // Put the client at the bottom of its new parent's stack.
                xlib.lowerWindow(aClientWindowID);

                // Set the window to receive property change events.
                SETofEVENTBuilder inputMask = new SETofEVENTBuilder();
                inputMask.setPropertyChange();
                xlib.selectInput(aClientWindowID, inputMask.build());

                // Keep the client anchored to the top-left corner of its parent.
                xlib.setGravity(aClientWindowID, Gravity.NorthWestGravity);

                if (shapeEnabled) {
                    xlib.shapeSelectInput(aClientWindowID, true);
                    RawShapeQueryExtentsReply shapeExtents = xlib.shapeQueryExtents(aClientWindowID);
                    if (shapeExtents.boundingShaped != 0) {
                        // The frame takes the client's bounding shape only if the client is
                        // already shaped. Later shape changes arrive through the shape events
                        // selected above.
                        copyBoundingShape(win, true);
                    }
                }
            }
        });

        // Finally, for any window hints/properties registered beyond basic window manager support
        // we provide hints decorator support.
        hintsDecorator.manage(win);

        win.manage();

        // Round trip to the server so that errors for a vanished client window surface here.
        xlib.getWindowAttributes(aClientWindowID);
    }

    @Override
    public void copyBoundingShape(RWMWindow aWindow, boolean isShaped) {
        if (isShaped) {
            // The client's bounding shape is copied onto the frame window with no offset.
            xlib.shapeCombineShape(aWindow.getWindowID(), ShapeKind.BOUNDING, ShapeOperation.SET, (short)0, (short)0, aWindow.getClientID(), ShapeKind.BOUNDING);
        }
        else {
            // The client is no longer shaped, so reset the bounding shape to None.
            xlib.shapeCombineMask(aWindow.getWindowID(), ShapeKind.BOUNDING, ShapeOperation.SET, (short)0, (short)0, PIXMAP_NONE);
        }
    }

    @Override
    public void unmanageWindow(RWMWindow aWindow, boolean isClientWindowDestroyed) {
        // Local bookkeeping is undone first, including the context entry, so later events for the
        // client ID are no longer routed to this widget.
        aWindow.unmanage();
        hintsDecorator.unmanage(aWindow);

        aWindow.getCurrentLayer().remove(aWindow);

        aWindow.deleteContext(aWindow.getClientID());

        // When the client window is already destroyed, no requests that name it are sent.
        if (!isClientWindowDestroyed) {
            xlib.runWithServerGrab(new Runnable(){

                @Override
                public void run() {
                    Geometry clientGeo = Geometry.widgetToClient(aWindow);

                    // reparent back to the root window with the offset of
                    // the client window in the parent.
                    if (shapeEnabled) {
                        // Shape events are deselected before the client leaves the frame.
                        xlib.shapeSelectInput(aWindow.getClientID(), false);
                    }
                    xlib.reparentWindow(aWindow.getClientID(), rootWindowID, clientGeo.x, clientGeo.y);

                    xlib.unmapWindow(aWindow.getClientID());

                    // An empty event mask drops the PropertyChange selection made in
                    // wrapClientWindow.
                    xlib.selectInput(aWindow.getClientID(), 0);

                    xlib.deleteWindowProperty(aWindow.getClientID(), netWmFrameExtents);

                    // Restore the client's original border width.
                    if (!aWindow.isClientBorderEnabled()) {
                        xlib.setWindowBorderWidth(aWindow.getClientID(), aWindow.getClientBorderWidth());
                    }

                    // Restore the window gravity requested in the client's normal hints.
                    if (aWindow.getNormalHints().getFlags().contains(WMSizeHintsFlag.PWinGravity)) {
                        // Without PWinGravity in the normal hints, the NorthWest gravity set in
                        // wrapClientWindow stays in place.
                        xlib.setGravity(aWindow.getClientID(), aWindow.getNormalHints().getWinGravity());
                    }

                    xlib.removeFromChangeSet(aWindow.getClientID());
                }});
        }

        aWindow.destroy();
    }

    @Nullable
    private Widget findManagedWidget(int aWidgetID) {
        Widget widget = (Widget)xlib.findContext(aWidgetID, widgetFactory.getContext());
        return widget;
    }

    /**
     * Returns whether the window is mapped or not (i.e. whether it is on-screen or not).
     *
     * @param aWindowID The window whose mapped state is desired.
     * @return True if the window is on-screen (ignoring whether it is in some stacking position
     *         that places it underneath another window covering it up from the user).
     */
    private boolean isWindowMapped(int aWindowID) {
        boolean result = false;
        try {
            XWindowAttributes attr = xlib.getWindowAttributes(aWindowID);
            if (attr != null) {
                // The map state is compared against an enum ordinal, which assumes
                // WindowMappedState is declared in protocol order. Any state other than IsUnmapped
                // counts as mapped, and an error or null attributes count as unmapped.
                result = (attr.getMapState() != WindowMappedState.IsUnmapped.ordinal());
            }
        }
        catch (ErrorReplyException e) {
            result = false;
        }
        return result;

    }

    /**
     * Returns the state of a window as stored in its WM_STATE property.
     *
     * @param aWindowID The window to check the WM_STATE property for.
     * @return The state reported by the window, built from a value of 0 if no usable property is set.
     */
    private WMStateState getWMStateState(int aWindowID) {
        Object propData = xlib.getWindowProperty(aWindowID, wmState, 0, 2, false);
        // If the property data is not an int array, the one-element array {0} is used instead.
        WMState struct = new WMState(propData instanceof int[] ? (int[])propData : new int[] { 0 } );
        return struct.getState();
    }
}
