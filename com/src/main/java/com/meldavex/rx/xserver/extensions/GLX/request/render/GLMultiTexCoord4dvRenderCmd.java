/*
 * Holds a decoded MultiTexCoord4dv request until a renderer is supplied. It then forwards the
 * stored target and the four-double vector.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord4dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLMultiTexCoord4dvRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_MultiTexCoord4dv cmd;

    public
    GLMultiTexCoord4dvRenderCmd(
        RawGLrop_MultiTexCoord4dv _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // Both values are read from the raw command each time run is called, so every replay
        // issues the same texture coordinate.
        _gl.glMultiTexCoord4dv(cmd.target, cmd.v);
    }
}
