/*
 * Replays a decoded FrontFace request: the constructor keeps the raw request and run passes its
 * mode, the winding that marks front-facing polygons, to glFrontFace.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FrontFace;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFrontFaceRenderCmd implements GLRenderCmd {

    private final RawGLrop_FrontFace cmd;

    public GLFrontFaceRenderCmd(RawGLrop_FrontFace cmd) {

        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glFrontFace(cmd.mode);
    }
}
