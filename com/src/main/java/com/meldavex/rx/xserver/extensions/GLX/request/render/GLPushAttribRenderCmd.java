/*
 * Replays a push-attribute request by passing the request's attribute mask to the renderer's
 * glPushAttrib when run is called.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PushAttrib;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLPushAttribRenderCmd implements GLRenderCmd
{
    private final RawGLrop_PushAttrib cmd;

    public GLPushAttribRenderCmd(RawGLrop_PushAttrib cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // Each run pushes one entry, which a later glPopAttrib on the same renderer removes.
        gl.glPushAttrib(this.cmd.mask);
    }
}
