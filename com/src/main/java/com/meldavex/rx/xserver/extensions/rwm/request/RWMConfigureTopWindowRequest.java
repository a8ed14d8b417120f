/*
 * Moves and resizes a window for an RWM request by passing a fixed x, y, width and height mask to
 * ConfigureWindowRequest.runRequest. The requested width and height are reduced by the border
 * before they are passed on. Whether the presentation is updated depends on which server index
 * sent the request.
 */
package com.meldavex.rx.xserver.extensions.rwm.request;

import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMConfigureTopWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.request.ConfigureWindowRequest;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowAttributes;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;

import org.jetbrains.annotations.NotNull;

public class RWMConfigureTopWindowRequest extends ExtensionRequest<ReflectionWindowManagerOpCode, RawRWMConfigureTopWindowRequest> {
    /**
     * Only these four fields are applied, so other configure fields such as border width and
     * stacking stay out of the mask.
     */
    private static final int X_Y_W_H_MASK =
            ConfigureWindowAttributes.CWX.getMask() | ConfigureWindowAttributes.CWY.getMask() |
                    ConfigureWindowAttributes.CWWidth.getMask() | ConfigureWindowAttributes.CWHeight.getMask();

    public RWMConfigureTopWindowRequest(final Client client, @NotNull final RawRWMConfigureTopWindowRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // True only when the request came from a different server index, so a request from this
        // server itself does not update the presentation.
        final boolean updatePresentation = raw.sourceServerIndex != client.getXserver().getServerIndex();
        final ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        final Window window = (Window) client.lookupIDByType(new XID(raw.window.xid), rtm.rtWindow);
        // An unknown window id is ignored without an error.
        if (window != null) {
            // Width and height are reduced by the border on both sides of the window.
            final int xBorderSpace = window.getBorderWidth() * 2;
            final int yBorderSpace = xBorderSpace; // Same border width on both axes.
            ConfigureWindowRequest.runRequest(this, raw.window, X_Y_W_H_MASK, raw.x, raw.y, raw.width - xBorderSpace,
                    raw.height - yBorderSpace, 0, null, 0, updatePresentation, Boolean.TRUE);
        }
    }
}
