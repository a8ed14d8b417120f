/*
 * Resolves a GLX drawable id from a raw request to whatever object is registered under it, raising
 * GLXBadDrawable when none exists. Lookup is by the rcGLXDrawable resource class rather than one
 * type, so any resource type in that class can match. Results are returned as Object, and callers
 * must cast them to the concrete drawable kind.
 */
package com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceClass;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawableID;
import com.meldavex.rx.xserver.extensions.GLX.structures.ResourceProxy;
import com.meldavex.rx.xserver.protocol.datatypes.BaseDataForRequest;

import org.jetbrains.annotations.NotNull;

public class GLX_DRAWABLE extends BaseDataForRequest
{
    private final @NotNull GLXDrawableID xid;

    public GLX_DRAWABLE(Request request, @NotNull RawGLX_DRAWABLE raw) {
        // Only the request reaches the base class; the raw id is kept solely in the typed field
        // below.
        super(request);
        xid = new GLXDrawableID(raw.id);
    }

    /**
     * A proxy holding a null value also ends up here as null and raises GLXBadDrawable.
     */
    public @NotNull Object validate() throws ErrorException {
        Client client = request.getClient();
        Object ret = lookupGLXDrawable(client, xid);

        if (ret == null)
            throw new ErrorException("Bad drawable", ErrorCode.GLXBadDrawable, xid.value());
        return ret;
    }

    public @NotNull GLXDrawableID getID() {
        return xid;
    }

    /**
     * Static so it can resolve ids without building a wrapper from a raw request; the search is
     * server-wide, with the client used only to reach the server.
     */
    public static Object lookupGLXDrawable(Client client, XID xid) {
        Object ret = ResourceUtil.lookupIDByClass(client.getXserver(),
            xid, ResourceClass.rcGLXDrawable);

        // Proxied resources are unwrapped to the drawable they hold
        return ret instanceof ResourceProxy ? ((ResourceProxy)ret).getValue() : ret;
    }
}
