/*
 * Holds a decoded PointParameterfARB request and, when run, forwards its parameter name and single
 * float value to the renderer's ARB-suffixed call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointParameterfARB;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPointParameterfARBRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PointParameterfARB   cmd;

    public
    GLPointParameterfARBRenderCmd(
        RawGLrop_PointParameterfARB _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The ARB-suffixed entry is called here rather than the core one, so requests decoded with
        // this opcode reach the matching renderer method.
        _gl.glPointParameterfARB(cmd.pname, cmd.param);
    }
}
