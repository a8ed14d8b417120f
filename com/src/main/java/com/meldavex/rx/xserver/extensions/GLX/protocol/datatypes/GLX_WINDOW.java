/*
 * Wraps the id taken from a request's raw GLX window field and resolves it to a live GLX window
 * resource on demand. validate() runs the base 29-bit range check, then looks the id up under the
 * GLX window resource type. It unwraps the returned proxy and raises GLXBadWindow when nothing is
 * found.
 */
package com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_WINDOW;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXWindow;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXWindowID;
import com.meldavex.rx.xserver.extensions.GLX.structures.ResourceProxy;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Protocol datatype manager and validator of GLX_WINDOW, holds GLXWindowID, and validates it on request.
 */
public class GLX_WINDOW extends Base29BitData
{
    public GLX_WINDOW(Request req, RawGLX_WINDOW r)
    {
        super(req, r.xid);
    }

    /**
     * Returns the resolved GLXWindow, never null; any failure surfaces as an ErrorException.
     */
    @NotNull public GLXWindow validate() throws ErrorException
    {
        validate29BitValue();
        XServer server = request.getClient().getXserver();
        ResourceTypeManager rtm = server.getGlobals().getResourceTypeManager();
        // A null proxy means no resource of the GLX window type exists for this id, and it is
        // reported as GLXBadWindow below.
        @Nullable ResourceProxy proxy = (ResourceProxy)ResourceUtil.lookupIDByType(server, wid, rtm.rtGLXWindow);
        @Nullable GLXWindow glXWin = proxy == null ? null : (GLXWindow)proxy.getValue();
        if(glXWin == null)
            throw new ErrorException("Window is illegal", ErrorCode.GLXBadWindow, wid.value());
        return glXWin;
    }

    /**
     * Initialized after the superclass constructor has run, so value already holds the request's
     * xid.
     */
    private final GLXWindowID wid = new GLXWindowID(value);

    @NotNull public GLXWindowID getID()
    {
        return wid;
    }
}
