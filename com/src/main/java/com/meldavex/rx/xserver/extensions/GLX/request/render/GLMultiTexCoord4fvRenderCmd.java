/*
 * Defers a decoded MultiTexCoord4fv request until run is called. At that point it sends the target
 * unit and the four-float vector to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord4fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLMultiTexCoord4fvRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_MultiTexCoord4fv cmd;

    public
    GLMultiTexCoord4fvRenderCmd(
        RawGLrop_MultiTexCoord4fv _cmd
    ) {
        // The constructor keeps a reference to the raw command rather than a copy, so later
        // changes to that object would show up at run time.
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        _gl.glMultiTexCoord4fv(cmd.target, cmd.v);
    }
}
