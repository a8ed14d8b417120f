/*
 * Replays a CompileShader request by passing its shader value to gl.glCompileShaderARB. The value
 * is used as received, with no lookup through threadData, and any compile outcome is left to gl.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CompileShader;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCompileShaderRenderCmd implements GLRenderCmd
{
    private final RawGLrop_CompileShader cmd;

    public GLCompileShaderRenderCmd(RawGLrop_CompileShader cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glCompileShaderARB(cmd.shader);
    }
}
