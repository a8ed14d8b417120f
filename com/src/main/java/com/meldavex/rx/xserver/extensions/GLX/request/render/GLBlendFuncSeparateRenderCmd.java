/*
 * Replays a decoded BlendFuncSeparate render op, giving the GL interface separate source and
 * destination factors for the RGB channels and for alpha.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BlendFuncSeparate;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBlendFuncSeparateRenderCmd implements GLRenderCmd {

    private final RawGLrop_BlendFuncSeparate cmd;

    public GLBlendFuncSeparateRenderCmd(RawGLrop_BlendFuncSeparate cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Argument order matters: RGB source, RGB destination, alpha source, alpha destination,
        // matching the glBlendFuncSeparate parameter order.
        gl.glBlendFuncSeparate(cmd.sfactorRGB, cmd.dfactorRGB, cmd.sfactorAlpha, cmd.dfactorAlpha);
    }
}
