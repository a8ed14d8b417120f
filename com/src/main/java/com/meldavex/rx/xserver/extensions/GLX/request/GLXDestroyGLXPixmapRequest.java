/*
 * Destroys a GLX pixmap: the id is resolved to an existing GLXPixmap, and its XID is freed from
 * the server's resource table.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyGLXPixmapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_PIXMAP;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXPixmap;

import org.jetbrains.annotations.NotNull;

public class GLXDestroyGLXPixmapRequest extends ExtensionRequest <GLXOpCode, RawGLXDestroyGLXPixmapRequest> {
    @NotNull
    private final GLX_PIXMAP gpix;

    public GLXDestroyGLXPixmapRequest(Client client, @NotNull RawGLXDestroyGLXPixmapRequest r) {
        super(client, r);
        // Only the id is wrapped here; whether it names a live GLX pixmap is checked in
        // runRequest.
        this.gpix = new GLX_PIXMAP(this, r.gpix);
    }

    @Override
    public void runRequest() throws ErrorException {
        GLXPixmap glXPixmap;
        glXPixmap = gpix.validate();
        // Freeing by the validated object's XID means only a resolved GLX pixmap is ever released.
        ResourceUtil.freeResource(client.getXserver(), glXPixmap.getXID());
    }
}
