/*
 * Holds one decoded Rotatef op; running it passes the angle and the x, y, z axis to the renderer's
 * single-precision glRotatef.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Rotatef;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRotatefRenderCmd implements GLRenderCmd {
    private final RawGLrop_Rotatef cmd;

    public GLRotatefRenderCmd(RawGLrop_Rotatef cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Angle comes first, then the axis components, as glRotatef expects; the angle is in
        // degrees.
        gl.glRotatef(cmd.angle, cmd.x, cmd.y, cmd.z);
    }

}
