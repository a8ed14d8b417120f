/*
 * Replays a pop-client-attribute request by calling glPopClientAttrib on the renderer, with no
 * arguments, each time run is called.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PopClientAttrib;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLPopClientAttribRenderCmd implements GLRenderCmd
{
    private final RawGLrop_PopClientAttrib cmd;

    public GLPopClientAttribRenderCmd(RawGLrop_PopClientAttrib cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // Each run pops one entry, so it pairs with one earlier glPushClientAttrib on the same
        // renderer.
        gl.glPopClientAttrib();
    }
}
