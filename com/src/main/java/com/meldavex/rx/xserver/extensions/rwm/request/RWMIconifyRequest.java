package com.meldavex.rx.xserver.extensions.rwm.request;

import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMIconifyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Iconifies a {@link Window Window} at the Shell level.
 *
 * <p>Only top level windows (direct children of the root window) are iconified; unknown
 * windows are ignored.</p>
 *
 * @see RawRWMIconifyRequest
 */
public class RWMIconifyRequest extends ExtensionRequest<ReflectionWindowManagerOpCode, RawRWMIconifyRequest> {

    public RWMIconifyRequest(Client client, @NotNull RawRWMIconifyRequest rr) {
        super(client, rr);
    }

    /** {@inheritDoc} */
    @Override
    public void runRequest() throws ErrorException {
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        // An unknown window ends the request without an error.
        Window window = (Window)client.lookupIDByType(new XID(raw.window.xid), rtm.rtWindow);
        if (window == null) {
            // ignore unknown windows
            return;
        }

        // ensure that this is a Shell Window
        Window parent = window.getParent();
        // Only direct children of the root are iconified; the root itself and deeper windows are
        // left as they are.
        if (parent != null && parent.isRoot()) {
            // True only when the request came from a server with a different index.
            boolean updatePresentation = raw.sourceServerIndex != client.getXserver().getServerIndex();
            window.iconifyWindow(updatePresentation);
        }
    }
}
