package com.meldavex.rx.xserver.extensions.rwm.request;

import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMConfigureWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.request.ConfigureWindowRequest;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.WindowID;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowAttributes;
import com.meldavex.rx.xserver.dix.windowconfig.TopLevelWindowManager;
import com.meldavex.rx.xserver.dix.windowmgr.MWMMessageOffset;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.ClientMessageEvent;
import com.meldavex.rx.xserver.dix.xevent.ConfigureNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.StackMode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Handler for the RWM configure window request.
 *
 * <p>This is the RWM equivalent of
 * {@link com.meldavex.rx.xserver.dix.request.ConfigureWindowRequest ConfigureWindowRequest},
 * and processes the change locally and sends event notifications to clients selecting for
 * StructureNotify events.</p>
 *
 * @see RawRWMConfigureWindowRequest
 */
@Historical
public class RWMConfigureWindowRequest extends ExtensionRequest<ReflectionWindowManagerOpCode, RawRWMConfigureWindowRequest> {

    /**
     * Constructs a new request handler for the RWM configure window request.
     *
     * @param client the client that generated the request.
     * @param rr  the raw transfer object itself.
     */
    public RWMConfigureWindowRequest(Client client, @NotNull RawRWMConfigureWindowRequest rr) {
        super(client, rr);
    }

    /** {@inheritDoc} */
    @Override
    public void runRequest() throws ErrorException {
        // Runs before any lookup or change, so whatever it enforces applies before the window
        // manager stack is touched.
        client.verifyRWMReplayOnly();
        XID windowId = new WindowID(raw.window.xid);
        XID siblingId = new WindowID(raw.aboveSibling.xid);
        IScreen screen = client.getXserver().getScreenManager().getScreens().get(raw.screen);
        // True only when the change came from a server with a different index; this value is
        // passed to every configure call for the restacks and the named window below.
        boolean updatePresentation = raw.sourceServerIndex != client.getXserver().getServerIndex();

        TopLevelWindowManager tlwm = screen.getTopLevelWindowManager();
        // Read before restackWindow so the loop below can compare the old and new order position
        // by position.
        List<XID> currentStack = tlwm.getXidStack();

        XSessionElement settings = client.getXserver().getSettings();
        try {
            if (!settings.isSingleWindowMode()) {
                // update the window manager stacking order with the incoming order
                tlwm.restackWindow(windowId, siblingId, raw.changeNum);
            }
        }
        catch (RuntimeException rte) {
            // Only a replay server swallows the failure and goes on to sync the server windows;
            // any other server propagates it unchanged.
            if (!client.getXserver().getSettings().isRWMReplayServer()) {
                throw rte;
            }

            // a replay server tolerates restacking failures and carries on
        }

        List<XID> targetStack = tlwm.getXidStack();
        // Recording is off only while the loop below applies the window manager's order to the
        // server windows, and is turned back on right after it.
        tlwm.setRecording(false);
        try {

        // update the server z-order to match the z-order of the window manager.
        for (int i = 0; i < targetStack.size(); i++) {
            // Index 0 is the top, and only positions that differ are restacked. Example: old
            // [A,B,C], new [B,A,C]: B is raised to the top, A is placed below B, and C keeps its
            // place.
            if (!targetStack.get(i).equals(currentStack.get(i))) {
                if (i == 0) {
                    // place the first window at the top of the stack
                    ConfigureWindowRequest.runRequest(this, new RawWINDOW(targetStack.get(i).value()),
                            ConfigureWindowAttributes.CWStackMode.getMask(), 0, 0, 0, 0, 0, null,
                            StackMode.Above.ordinal(), updatePresentation, null);
                }
                else {
                    ConfigureWindowRequest.runRequest(this, new RawWINDOW(targetStack.get(i).value()),
                            ConfigureWindowAttributes.CWStackMode.getMask() | ConfigureWindowAttributes.CWSibling.getMask(), 0,
                            0, 0, 0, 0, new RawWINDOW(targetStack.get(i - 1).value()), StackMode.Below.ordinal(),
                            updatePresentation, null);
                }
            }
        }
        }
        finally {
            tlwm.setRecording(true);
        }
        // Runs after recording is back on, once the order for raw.changeNum has been applied.
        tlwm.discardOlderChanges(raw.changeNum);

        // validate the window manager stacking order against the stacking order of the
        // Screen itself
        assert (isWindowManagerStackCorrect(screen, tlwm));

        // next, update the position, width and height of the local window itself
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        // An unknown window skips the geometry update, but output is still flushed at the end.
        Window window = (Window)client.lookupIDByType(new XID(raw.window.xid), rtm.rtWindow);
        if (window != null) {
            // Deltas are taken against the old position, before the configure call below moves the
            // window.
            int deltaX = raw.x - window.getX();
            int deltaY = raw.y - window.getY();
            // True only for a moved, RWM managed window that has no managed location and has not
            // yet had its offset sent.
            boolean isRealizingManagedWithOffsets = (deltaX != 0 || deltaY !=0) && window.isRWMManaged() && !window.isManagedLocation() && !window.isMWMOffsetSent();
            // raw.width and raw.height include the border on both sides. Example: width 200 with
            // border 2 configures width 196.
            int xBorderSpace = window.getBorderWidth() * 2;
            ConfigureWindowRequest.runRequest(this, raw.window, X_Y_W_H_MASK, raw.x, raw.y, (raw.width - xBorderSpace),
                    (raw.height - xBorderSpace), 0, null, 0, updatePresentation, Boolean.TRUE);
            // The top client window is dismissed, resized and notified separately only when it is
            // not the named window itself.
            Window child = window.getTopClientWindow();
            if (child != null) {
                // dismiss the active transient Window upon resizing
                TransientHelper.dismissTransientForWindow(client, child, null);

                if (child != window) {
                    xBorderSpace = child.getBorderWidth() * 2;
                    // The child sits at 0,0 inside the window. Math.max keeps its size at least 1.
                    // Example: raw.width 1 with child border 1 gives -1, clamped to 1.
                    ConfigureWindowRequest.runRequest(this, new RawWINDOW(child.getXID().value()), X_Y_W_H_MASK, 0, 0,
                                                      Math.max(1, raw.width - xBorderSpace), Math.max(1, raw.height - xBorderSpace), 0, null, 0, true, Boolean.FALSE);

                    // send a notification that the child Window itself
                    // has changed relative to the client parent
                    int effectiveClientBorder = child.getBorderWidth();
                    // The position is the window's border origin plus the child's border width.
                    // Example: origin (100,50) with child border 1 gives (101,51).
                    ConfigureNotifyEvent event = new ConfigureNotifyEvent(child.getXID(), null, window.getBorderOrigin().x + effectiveClientBorder, window.getBorderOrigin().y + effectiveClientBorder, child.getWidth(),
                          child.getHeight(), 0, false);
                    event.setEventWindow(child.getXID());
                    // Marked as sent, and delivered only to clients selecting StructureNotify on
                    // the child.
                    event.setSendEvent(true);
                    EventDeliveryData data = new EventDeliveryData(event, WindowEventRegistrations.STRUCTURE_NOTIFY_REGISTRATIONS);
                    child.deliverEventsToWindow(data, null);

                    // if the window moved before its offset was sent, send the MWM offset message
                    // if the client is registered for it
                    if (isRealizingManagedWithOffsets && child.isRegisteredForMWMOffsetMessage()) {
                        // Sent at most once per window: setMWMOffsetSent below makes
                        // isRealizingManagedWithOffsets false on later moves.
                        MWMMessageOffset message = new MWMMessageOffset(deltaX, deltaY);
                        int[] intData = message.asData();
                        // Each int is boxed, because the event takes an Integer array.
                        Integer[] integerData = new Integer[intData.length];
                        for (int i = 0; i < intData.length; i++) {
                            integerData[i] = intData[i];
                        }
                        // 32-bit format client message
                        ClientMessageEvent event1 = new ClientMessageEvent((short)32, child.getXID(),
                                                                           92, integerData);
                        event1.setSendEvent(true);
                        EventDeliveryData data1 = new EventDeliveryData(event1, WindowEventRegistrations.NO_REGISTRATIONS);
                        child.deliverEventsToWindow(data1, null);
                        window.setMWMOffsetSent();
                    }
                }
            }
        }

        // Flushes even when the window was unknown or nothing changed.
        client.getXserver().getClientManager().flushAllOutput();
    }


    /**
     * Returns {@code true} if the Shell's ordering of the stacking order of the child
     * windows in {@code screen} matches that of copy of the Shell's ordering in the
     * {@link com.meldavex.rx.xserver.dix.windowconfig.TopLevelWindowManager TopLevelWindowManager}
     * instance in {@link IScreen#getTopLevelWindowManager()}.
     *
     * @param screen the Screen to be compared.
     * @param tlwm the TopLevelWindowManager that manages {@code screen}.
     * @return {@code true} if the Shell's ordering of the stacking order of the child
     * windows in {@code screen} matches that of copy of the Shell's ordering in the
     * {@link com.meldavex.rx.xserver.dix.windowconfig.TopLevelWindowManager TopLevelWindowManager};
     * {@code false} otherwise.
     */
    private boolean isWindowManagerStackCorrect(IScreen screen, TopLevelWindowManager tlwm) {
        // Called only inside an assert, so it runs only with assertions enabled. It walks the
        // root's children in sibling order alongside the stack and logs every mismatch instead of
        // stopping at the first one.
        boolean result = true;
        Window child = screen.getRootWindow().getFirstChild();
        for (XID xid : tlwm.getXidStack()) {
            if (child == null) {
                result = false;
                logger.error("Window Manager out of sync; wm has extra entry: " + xid);
            }
            else {
                if (!child.getXID().equals(xid)) {
                    result = false;
                    logger.error("Window Manager out of sync; stacking mismatch, X server has " + child.getXID() + ", wm has " + xid);
                }
                child = child.getNextSib();
            }
        }

        // any remaining children of root window are out of sync with the window manager
        while (child != null) {
            result = false;
            logger.error("Window Manager out of sync; wm is missing entry " + child.getXID());
            child = child.getNextSib();
        }

        return result;
    }

    private static final int X_Y_W_H_MASK = ConfigureWindowAttributes.CWX.getMask() | ConfigureWindowAttributes.CWY.getMask() |
                                            ConfigureWindowAttributes.CWWidth.getMask() | ConfigureWindowAttributes.CWHeight.getMask();
}
