/*
 * Replays a client's glEnable render request, turning on the GL capability held in the request.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Enable;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLEnableRenderCmd implements GLRenderCmd
{
    private final RawGLrop_Enable raw;

    public GLEnableRenderCmd(RawGLrop_Enable raw)
    {
        this.raw = raw;
    }

    @Override
    public void run(final IGLRender gl, GLXContextThreadData threadData)
    {
        // The numeric value of the cap field passes straight through to glEnable.
        gl.glEnable(raw.cap.value);
    }
}
