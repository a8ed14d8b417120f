/*
 * Replays a ConvolutionParameterf request by forwarding its target, pname and single param value
 * to gl.glConvolutionParameterf. The values are not checked here and threadData is not read.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ConvolutionParameterf;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLConvolutionParameterfRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ConvolutionParameterf cmd;

    public GLConvolutionParameterfRenderCmd(RawGLrop_ConvolutionParameterf cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glConvolutionParameterf(cmd.target, cmd.pname, cmd.param);
    }

}
