/*
 * Wraps a decoded MultiTexCoord4iv request so it can be replayed. On replay it passes the target
 * and the four-int vector to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord4iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLMultiTexCoord4ivRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_MultiTexCoord4iv cmd;

    public
    GLMultiTexCoord4ivRenderCmd(
        RawGLrop_MultiTexCoord4iv _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The target comes first, followed by the integer vector. The order must match the
        // IGLRender method signature.
        _gl.glMultiTexCoord4iv(cmd.target, cmd.v);
    }
}
