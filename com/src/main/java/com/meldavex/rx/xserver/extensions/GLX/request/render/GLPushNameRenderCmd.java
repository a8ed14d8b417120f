/*
 * Replays a push-name request by passing the request's name value to the renderer's glPushName
 * when run is called.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PushName;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLPushNameRenderCmd implements GLRenderCmd
{
    private final RawGLrop_PushName cmd;

    public GLPushNameRenderCmd(RawGLrop_PushName cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // Each run pushes one name, which a later glPopName on the same renderer, as issued by
        // GLPopNameRenderCmd, removes.
        gl.glPushName(this.cmd.name);
    }
}
