/*
 * Replays a push-matrix request by calling glPushMatrix on the renderer, with no arguments, each
 * time run is called.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PushMatrix;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLPushMatrixRenderCmd implements GLRenderCmd
{
    /**
     * The decoded request is neither stored nor read, because run needs no data from it.
     */
    public GLPushMatrixRenderCmd(RawGLrop_PushMatrix cmd)
    {
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glPushMatrix();
    }
}
