/*
 * Handles a GLX request to destroy a GLX window: the constructor wraps the raw window ID from the
 * request in a GLX_WINDOW, and runRequest resolves that wrapper to a GLXWindow and frees the
 * resource under the resolved object's own XID on the client's X server.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_WINDOW;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXWindow;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of the GLXDestroyWindow request.
 *
 * The GLXWindow is validated and its resource is freed through ResourceUtil.
 */
public class GLXDestroyWindowRequest extends ExtensionRequest<GLXOpCode, RawGLXDestroyWindowRequest>
{
    @NotNull private final GLX_WINDOW win;

    public GLXDestroyWindowRequest(Client client, @NotNull RawGLXDestroyWindowRequest r)
    {
        super(client, r);

        win = new GLX_WINDOW(this, r.win);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // Resolution happens before freeing so that only an ID that resolves to a GLXWindow
        // reaches freeResource.
        GLXWindow p = win.validate();
        ResourceUtil.freeResource(client.getXserver(), p.getXID());
    }
}
