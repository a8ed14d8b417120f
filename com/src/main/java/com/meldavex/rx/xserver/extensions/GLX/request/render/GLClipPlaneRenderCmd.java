/*
 * Replays a decoded ClipPlane render op, giving the GL interface the plane equation for one user
 * clip plane.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClipPlane;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLClipPlaneRenderCmd implements GLRenderCmd {

    private final RawGLrop_ClipPlane cmd;

    public GLClipPlaneRenderCmd(RawGLrop_ClipPlane cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // plane names which clip plane to set and equation holds its coefficients, passed as
        // decoded with no length check here.
        gl.glClipPlane(cmd.plane, cmd.equation);
    }
}
