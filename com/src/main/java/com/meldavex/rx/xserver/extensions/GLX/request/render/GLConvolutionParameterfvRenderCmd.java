/*
 * Replays a ConvolutionParameterfv request by forwarding its target, pname and params unchanged to
 * gl.glConvolutionParameterfv. Nothing here checks that params holds as many values as pname
 * needs.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ConvolutionParameterfv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLConvolutionParameterfvRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ConvolutionParameterfv cmd;

    public GLConvolutionParameterfvRenderCmd(RawGLrop_ConvolutionParameterfv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glConvolutionParameterfv(cmd.target, cmd.pname, cmd.params);
    }
}
