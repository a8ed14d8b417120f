/*
 * Wraps a pbuffer id from a raw request and resolves it to a GLXPbuffer. The id is searched
 * server-wide by the pbuffer resource type, and the stored ResourceProxy is unwrapped to the
 * pbuffer it holds. validate raises GLXBadPbuffer, carrying the id, when nothing usable is found.
 */
package com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PBUFFER;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXPbuffer;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXPbufferID;
import com.meldavex.rx.xserver.extensions.GLX.structures.ResourceProxy;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;

public class GLX_PBUFFER extends Base29BitData
{
    private final @NotNull GLXPbufferID xid;

    public GLX_PBUFFER(Request request, @NotNull RawGLX_PBUFFER raw) {
        super(request, raw.xid);
        xid = new GLXPbufferID(raw.xid);
    }

    public @NotNull GLXPbufferID getPbufferID() {
        return xid;
    }

    public @NotNull GLXPbuffer validate() throws ErrorException {
        XServer xServer = request.getClient().getXserver();
        ResourceTypeManager rtm = xServer.getGlobals().getResourceTypeManager();
        // The cast assumes every resource of type rtGLXPbuffer is stored as a ResourceProxy.
        final ResourceProxy rProxy = (ResourceProxy) ResourceUtil.lookupIDByType(xServer,
            xid, rtm.rtGLXPbuffer);
        final GLXPbuffer pbuf = rProxy == null ? null : (GLXPbuffer)rProxy.getValue();

        // This single check covers both a missing resource and a proxy whose value is null.
        if ( pbuf == null)
            throw new ErrorException("Pbuffer is illegal",
                ErrorCode.GLXBadPbuffer, xid.value());

        return pbuf;
    }

}
