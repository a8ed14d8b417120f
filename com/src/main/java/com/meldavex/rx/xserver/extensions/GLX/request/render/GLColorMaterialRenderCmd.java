/*
 * Replays a ColorMaterial request by forwarding its face and mode values to gl.glColorMaterial,
 * unchecked. The threadData argument is not used, and the only state kept between runs is the
 * wrapped request.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ColorMaterial;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColorMaterialRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ColorMaterial cmd;

    public GLColorMaterialRenderCmd(RawGLrop_ColorMaterial cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glColorMaterial(cmd.face, cmd.mode);
    }

}
