/*
 * Replays a push-client-attribute request by passing the request's mask to the renderer's
 * glPushClientAttrib when run is called.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PushClientAttrib;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLPushClientAttribRenderCmd implements GLRenderCmd
{
    private final RawGLrop_PushClientAttrib cmd;

    public GLPushClientAttribRenderCmd(RawGLrop_PushClientAttrib cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // Each run pushes one entry, which a later glPopClientAttrib, as issued by
        // GLPopClientAttribRenderCmd, removes.
        gl.glPushClientAttrib(this.cmd.mask);
    }
}
