/*
 * Wraps the id taken from a request's raw GLX pixmap field and resolves it to a live GLX pixmap
 * resource when asked. The constructor hands the raw xid to the 29-bit base class. validate()
 * first runs the base range check, then looks the id up in the server's resource table under the
 * GLX pixmap resource type and unwraps the proxy, raising GLXBadPixmap when no such resource
 * exists.
 */
package com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PIXMAP;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXPixmap;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXPixmapID;
import com.meldavex.rx.xserver.extensions.GLX.structures.ResourceProxy;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Protocol datatype manager and validator of GLX_PIXMAP, holds GLXPixmapID, and validates it on request.
 */
public class GLX_PIXMAP extends Base29BitData
{
    public GLX_PIXMAP(Request r, @NotNull RawGLX_PIXMAP rr)
    {
        super(r, rr.xid);
    }

    /**
     * Returns null when no resource of the GLX pixmap type is registered under id; otherwise it
     * returns the GLXPixmap held by the ResourceProxy stored for that id.
     */
    @Nullable private GLXPixmap lookupGLXPixmap(@NotNull XID id)
    {
        XServer server = request.getClient().getXserver();
        ResourceTypeManager rtm = server.getGlobals().getResourceTypeManager();
        @Nullable ResourceProxy proxy = (ResourceProxy)ResourceUtil.lookupIDByType(server, id, rtm.rtGLXPixmap);
        return proxy == null ? null : (GLXPixmap)proxy.getValue();
    }

    /**
     * The field initializer runs after super(...) in the constructor, so it wraps the value the
     * base class already holds.
     */
    @NotNull private final GLXPixmapID xid = new GLXPixmapID(value);

    /**
     * Checks xid is valid pixmap.
     * @return Pixmap from specified xid. Never null.
     * @throws ErrorException BadPixmap Pixmap is illegal.
     */
    public @NotNull GLXPixmap validate() throws ErrorException
    {
        // The range check comes first, so only ids that pass the base class's 29-bit check reach
        // the resource lookup.
        validate29BitValue();

        @Nullable GLXPixmap gpix = lookupGLXPixmap(xid);
        if(gpix == null)
            throw new ErrorException("Bad pixmap", ErrorCode.GLXBadPixmap, xid.value());
        return gpix;
    }

    /**
     * Returns pixmap XID.
     */
    public @NotNull GLXPixmapID getID()
    {
        return xid;
    }
}
