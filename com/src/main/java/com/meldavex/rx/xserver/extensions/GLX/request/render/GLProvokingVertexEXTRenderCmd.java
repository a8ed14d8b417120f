/*
 * Replays a provoking-vertex request by passing the decoded mode to the renderer's
 * glProvokingVertexEXT unchanged whenever run is called.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProvokingVertexEXT;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLProvokingVertexEXTRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ProvokingVertexEXT cmd;

    public GLProvokingVertexEXTRenderCmd(RawGLrop_ProvokingVertexEXT cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The mode is not checked here, so any value the request decoded reaches the renderer as
        // is.
        gl.glProvokingVertexEXT(this.cmd.mode);
    }
}
