/*
 * Replays a decoded Frustum request: run passes the six clip-plane bounds left, right, bottom,
 * top, zNear and zFar from the stored request to glFrustum in that order, without validating them.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Frustum;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFrustumRenderCmd implements GLRenderCmd {

    private final RawGLrop_Frustum cmd;

    public GLFrustumRenderCmd(RawGLrop_Frustum cmd) {

        this.cmd = cmd;
    }


    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glFrustum(cmd.left, cmd.right, cmd.bottom, cmd.top, cmd.zNear, cmd.zFar);
    }
}
