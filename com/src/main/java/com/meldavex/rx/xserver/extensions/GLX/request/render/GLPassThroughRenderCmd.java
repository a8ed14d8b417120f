/*
 * Carries a decoded PassThrough request and replays it by handing its token value to the
 * renderer's pass-through call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PassThrough;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPassThroughRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PassThrough  cmd;

    public
    GLPassThroughRenderCmd(
        RawGLrop_PassThrough    _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The token is forwarded unchanged, and interpreting it is left entirely to the renderer.
        _gl.glPassThrough(cmd.token);
    }
}
