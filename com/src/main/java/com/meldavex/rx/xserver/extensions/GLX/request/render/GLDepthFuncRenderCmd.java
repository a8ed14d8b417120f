/*
 * Replays a decoded DepthFunc request, forwarding its comparison value to the backend each time
 * run is called.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DepthFunc;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLDepthFuncRenderCmd implements GLRenderCmd {

    private final RawGLrop_DepthFunc cmd;

    /**
     * Keeps the decoded request itself, so repeated runs replay the same func value.
     */
    public GLDepthFuncRenderCmd(RawGLrop_DepthFunc cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glDepthFunc(cmd.func);
    }
}
