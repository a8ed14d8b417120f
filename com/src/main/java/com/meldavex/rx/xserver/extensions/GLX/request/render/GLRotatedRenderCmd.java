/*
 * Holds one decoded Rotated op; running it passes the angle and the x, y, z axis to the renderer's
 * double-precision glRotated.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Rotated;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRotatedRenderCmd implements GLRenderCmd {
    private final RawGLrop_Rotated cmd;

    public GLRotatedRenderCmd(RawGLrop_Rotated cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Angle comes first, then the axis components, as glRotated expects; the angle is in
        // degrees.
        gl.glRotated(cmd.angle, cmd.x, cmd.y, cmd.z);
    }

}
