/*
 * Replays a decoded active-stencil-face render op by passing its face field to the renderer, with
 * no thread data involved.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ActiveStencilFace;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLActiveStencilFaceRenderCmd implements GLRenderCmd {
    private final RawGLrop_ActiveStencilFace cmd;

    public GLActiveStencilFaceRenderCmd(RawGLrop_ActiveStencilFace cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The non-EXT op is routed through the EXT entry point, so both forms of this op reach the
        // renderer through one call.
        gl.glActiveStencilFaceEXT(cmd.face);
    }
}
