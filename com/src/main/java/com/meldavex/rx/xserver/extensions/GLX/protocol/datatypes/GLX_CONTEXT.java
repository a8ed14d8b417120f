/*
 * Wraps a GLX context id from a raw request and resolves it to a live GLXContext. Unlike the
 * server-wide lookups used for FBConfigs and pbuffers, the search goes through the requesting
 * client's lookupIDByType. The stored resource is a ResourceProxy that is unwrapped to the
 * context. validate turns a missing context into a GLXBadContext error.
 */
package com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextID;
import com.meldavex.rx.xserver.extensions.GLX.structures.ResourceProxy;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLX_CONTEXT extends Base29BitData
{
    private final @NotNull GLXContextID xid;

    public GLX_CONTEXT(Request request, @NotNull RawGLX_CONTEXT raw) {
        super(request, raw.xid);
        xid = new GLXContextID(raw.xid);
    }

    public @NotNull GLXContextID getContextID() {
        return xid;
    }

    /**
     * Returns null when no resource of type rtGLXContext has this id; a found proxy is returned
     * through getValue without a null check on its content.
     */
    public @Nullable GLXContext lookupContext() {
        ResourceTypeManager rtm =
            request.getClient().getXserver().getGlobals().getResourceTypeManager();
        final ResourceProxy rProxy = (ResourceProxy) request.getClient().lookupIDByType(
            xid, rtm.rtGLXContext );
        return rProxy == null ? null : (GLXContext)rProxy.getValue();
    }

    /**
     * A proxy whose value is null is treated the same as a missing id and raises GLXBadContext.
     */
    public @NotNull GLXContext validate() throws ErrorException {
        final GLXContext ctx = lookupContext();
        if (ctx == null)
            throw new ErrorException( "Bad context", ErrorCode.GLXBadContext, xid.value());
        return ctx;
    }
}
