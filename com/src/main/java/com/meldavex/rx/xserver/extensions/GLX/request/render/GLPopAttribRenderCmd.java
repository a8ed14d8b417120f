/*
 * Replays a pop-attribute request by calling glPopAttrib on the renderer, with no arguments, each
 * time run is called.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PopAttrib;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLPopAttribRenderCmd implements GLRenderCmd
{
    /**
     * The decoded request is neither stored nor read, because run needs no data from it.
     */
    public GLPopAttribRenderCmd(RawGLrop_PopAttrib cmd)
    {
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glPopAttrib();
    }
}
