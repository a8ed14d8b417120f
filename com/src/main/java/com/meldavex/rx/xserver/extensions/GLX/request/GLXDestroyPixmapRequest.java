/*
 * Destroys a GLX pixmap with the same steps as the GLX-pixmap destroy request: the id is resolved
 * to a GLXPixmap and its XID is freed from the resource table.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyPixmapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_PIXMAP;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXPixmap;

import org.jetbrains.annotations.NotNull;

public class GLXDestroyPixmapRequest extends ExtensionRequest <GLXOpCode, RawGLXDestroyPixmapRequest> {
    @NotNull
    private final GLX_PIXMAP gpix;

    public GLXDestroyPixmapRequest(Client client, @NotNull RawGLXDestroyPixmapRequest r) {
        super(client, r);
        // The GLX_PIXMAP wrapper is tied to this request; resolving it is deferred to runRequest.
        this.gpix = new GLX_PIXMAP(this, r.gpix);
    }

    @Override
    public void runRequest() throws ErrorException {
        GLXPixmap glXPixmap;
        glXPixmap = gpix.validate();
        // validate runs before the free, so only a resolved GLXPixmap's XID reaches freeResource.
        ResourceUtil.freeResource(client.getXserver(), glXPixmap.getXID());
    }

}
