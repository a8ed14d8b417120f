/*
 * Replays a client's glEnd render request and keeps the context thread's begin/end count in step.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_End;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLEndRenderCmd implements GLRenderCmd
{

    /**
     * The request carries nothing used here, so no reference is kept.
     */
    public GLEndRenderCmd(RawGLrop_End cmd)
    {
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // Lowers the thread data's begin/end count by one before glEnd is issued.
        threadData.setBetweenBeginEnd(threadData.getBetweenBeginEnd() - 1);
        gl.glEnd();
    }
}
