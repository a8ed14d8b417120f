/*
 * Replays a client's glEdgeFlagv render request by setting the GL edge flag from the request's
 * flag value.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EdgeFlagv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLEdgeFlagvCmd implements GLRenderCmd
{
    private final RawGLrop_EdgeFlagv cmd;

    public GLEdgeFlagvCmd(RawGLrop_EdgeFlagv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // Any nonzero flag becomes true and zero becomes false.
        gl.glEdgeFlag(cmd.flag != 0);
    }
}
