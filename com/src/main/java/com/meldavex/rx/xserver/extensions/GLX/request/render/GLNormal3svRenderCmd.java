/*
 * Replays a decoded Normal3sv request by sending its three-short vector to the renderer's
 * short-typed normal call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Normal3sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLNormal3svRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_Normal3sv    cmd;

    public
    GLNormal3svRenderCmd(
        RawGLrop_Normal3sv  _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The same stored vector is sent every time this command is run.
        _gl.glNormal3sv(cmd.v);
    }
}
