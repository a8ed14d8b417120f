/*
 * Replays a ColorMask request by turning its four channel fields into booleans and calling
 * gl.glColorMask once.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ColorMask;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColorMaskRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ColorMask cmd;

    public GLColorMaskRenderCmd(RawGLrop_ColorMask cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // Each channel becomes a boolean by testing for nonzero. So r=0 gives false, while r=1 and
        // r=255 both give true.
        gl.glColorMask(cmd.r != 0, cmd.g != 0, cmd.b != 0, cmd.a != 0);
    }
}
