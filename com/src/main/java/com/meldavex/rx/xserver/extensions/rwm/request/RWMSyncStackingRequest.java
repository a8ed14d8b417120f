package com.meldavex.rx.xserver.extensions.rwm.request;

import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMSyncStackingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.request.ConfigureWindowRequest;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.WindowID;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowAttributes;
import com.meldavex.rx.xserver.dix.windowconfig.TopLevelWindowManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.StackMode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Updates the Shell Server list of managed windows to the newest stacking information from the
 * source server, and restacks the server's windows to match.
 */
public class RWMSyncStackingRequest extends ExtensionRequest<ReflectionWindowManagerOpCode, RawRWMSyncStackingRequest> {

    public RWMSyncStackingRequest(Client client, @NotNull RawRWMSyncStackingRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        XID windowId = new WindowID(raw.window.xid);
        XID siblingId = new WindowID(raw.aboveSibling.xid);
        IScreen screen = client.getXserver().getScreenManager().getScreens().get(raw.screen);
        // True only when the change came from a server with a different index; this value is
        // passed to every restack below.
        boolean updatePresentation = raw.sourceServerIndex != client.getXserver().getServerIndex();

        TopLevelWindowManager tlwm = screen.getTopLevelWindowManager();
        // Read before restackWindow so the loop below can compare the old and new order position
        // by position.
        List<XID> currentStack = tlwm.getXidStack();

        XSessionElement settings = client.getXserver().getSettings();
        // In single window mode the stored order is kept, and the loop only re-applies it to the
        // server windows.
        if (!settings.isSingleWindowMode()) {
            // update the window manager stacking order with the incoming order
            tlwm.restackWindow(windowId, siblingId, raw.changeNum);
        }

        List<XID> targetStack = tlwm.getXidStack();
        // Recording is off only while the loop below applies the window manager's order to the
        // server windows, and is turned back on right after it.
        tlwm.setRecording(false);

        try {
        // update the server z-order to match the z-order of the window manager.
        for (int i = 0; i < targetStack.size(); i++) {
            // Index 0 is the top, and only positions that differ are restacked. Each window goes
            // just below the one before it in targetStack. Example: old [A,B,C], new [B,A,C]: B is
            // raised, A goes below B, and C stays.
            if (!targetStack.get(i).equals(currentStack.get(i))) {
                if (i == 0) {
                    // place the first window at the top of the stack
                    ConfigureWindowRequest.runRequest(this, new RawWINDOW(targetStack.get(i).value()),
                            ConfigureWindowAttributes.CWStackMode.getMask(), 0, 0, 0, 0, 0, null,
                            StackMode.Above.ordinal(), updatePresentation, null);
                } else {
                    ConfigureWindowRequest.runRequest(this, new RawWINDOW(targetStack.get(i).value()),
                            ConfigureWindowAttributes.CWStackMode.getMask() | ConfigureWindowAttributes.CWSibling.getMask(), 0,
                            0, 0, 0, 0, new RawWINDOW(targetStack.get(i-1).value()), StackMode.Below.ordinal(),
                            updatePresentation, null);
                }
            }
        }
        } finally {
            tlwm.setRecording(true);
            // Runs after recording is back on, once the order for raw.changeNum has been applied.
            tlwm.discardOlderChanges(raw.changeNum);
        }

        // validate the window manager stacking order against the stacking order of the
        // Screen itself
        assert(isWindowManagerStackCorrect(screen, tlwm));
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
        // root's children in sibling order alongside the stack, logs every extra, missing or
        // mismatched entry, and returns false if any was found.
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
}
