package com.meldavex.rx.xserver.extensions.rwm.request;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMDeactivateRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Globals;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.FocusSpec;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the RWM deactivate request.
 *
 * <p>If the top client window of the named Window is mapped and realized, its transient
 * windows are dismissed and the keyboard focus is set to None.</p>
 *
 * @see RWMDismissTransientsRequest
 *
 * @see RawRWMDeactivateRequest
 */
@Historical
public class RWMDeactivateRequest extends ExtensionRequest<ReflectionWindowManagerOpCode, RawRWMDeactivateRequest> {

    /**
     * Constructs a new request handler for the RWM deactivate request.
     *
     * @param client the client that generated the request.
     * @param rr  the raw transfer object itself.
     */
    public RWMDeactivateRequest(Client client, @NotNull RawRWMDeactivateRequest rr) {
        super(client, rr);
    }

    /** {@inheritDoc} */
    @Override
    public void runRequest() throws ErrorException {
        // Runs before the window lookup or any focus change.
        client.verifyRWMReplayOnly();
        Globals globals = client.getXserver().getGlobals();

        // look up the named window
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        // An unknown window is ignored without an error, and output is still flushed.
        Window window = (Window)client.lookupIDByType(new XID(raw.window.xid), rtm.rtWindow);
        if (window != null) {
            Window child = window.getTopClientWindow();
            // The top client window is checked, not the named window, and only a mapped and
            // realized one is acted on.
            if (child == null || !child.isMappedAndRealized()) {
                // nothing to do without a visible window
            }
            else {
                // dismiss the transients on the current Window and revert Focus to None
                TransientHelper.dismissTransientForWindow(client, child, null);
                FocusSpec focusSpec = new FocusSpec(InputFocusRevertTo.None);
                // Both the focus and its revert target are None.
                globals.getInputInfo().getKeyboard().getFocus().setFocus(focusSpec, InputFocusRevertTo.None, new TimeStamp(0L));
            }
        }
        // Flushes whether or not anything was dismissed.
        client.getXserver().getClientManager().flushAllOutput();
    }

}
