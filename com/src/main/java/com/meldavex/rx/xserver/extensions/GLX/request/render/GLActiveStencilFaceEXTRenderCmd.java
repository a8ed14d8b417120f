/*
 * Holds a decoded EXT active-stencil-face render op and replays it by passing its face field
 * straight to the renderer's glActiveStencilFaceEXT, without reading or changing any context
 * thread data.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ActiveStencilFaceEXT;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLActiveStencilFaceEXTRenderCmd implements GLRenderCmd {

    private final RawGLrop_ActiveStencilFaceEXT cmd;

    public GLActiveStencilFaceEXTRenderCmd(RawGLrop_ActiveStencilFaceEXT cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glActiveStencilFaceEXT(cmd.face);
    }
}
