package com.meldavex.rx.xserver.extensions.rwm.request;

import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMDismissTransientsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches a base Window and an optional opposite Window, and if the base Window is mapped
 * and realized, dismisses its transient windows with respect to the opposite Window.
 *
 * @see RWMDeactivateRequest
 *
 * @see RawRWMDismissTransientsRequest
 */
public class RWMDismissTransientsRequest extends ExtensionRequest<ReflectionWindowManagerOpCode, RawRWMDismissTransientsRequest> {

    public RWMDismissTransientsRequest(Client client, @NotNull RawRWMDismissTransientsRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // find the base Window
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        // Unlike the deactivate request, the named window itself is the base, not its top client
        // window.
        Window child = (Window)client.lookupIDByType(new XID(raw.window.xid), rtm.rtWindow);

        // find the opposite Window, if one was given
        Window opposite = raw.oppositeWindow.xid == 0 ? null : (Window)client.lookupIDByType(new XID(raw.oppositeWindow.xid), rtm.rtWindow);

        // Unknown, unmapped or unrealized base windows are ignored without an error.
        if (child != null && child.isMappedAndRealized()) {
            TransientHelper.dismissTransientForWindow(client, child, opposite);
        }
    }
}
