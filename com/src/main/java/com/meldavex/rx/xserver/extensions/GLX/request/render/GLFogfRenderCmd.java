/*
 * Replays a decoded Fogf render request on the GL backend: the constructor keeps the raw request,
 * and run hands its pname and float param to glFogf without using the thread data.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Fogf;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFogfRenderCmd implements GLRenderCmd {

    private final RawGLrop_Fogf cmd;

    public GLFogfRenderCmd(RawGLrop_Fogf cmd) {

        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glFogf(cmd.pname, cmd.param);
    }
}
