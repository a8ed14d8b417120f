/*
 * Replays a decoded DetachObject request, asking the backend's ARB entry point to detach a shader
 * object from a program.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DetachObject;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLDetachObjectRenderCmd implements GLRenderCmd {

    private final RawGLrop_DetachObject cmd;

    public GLDetachObjectRenderCmd(RawGLrop_DetachObject cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The program comes first and the shader second, matching the order the ARB call expects.
        gl.glDetachObjectARB(cmd.program, cmd.shader);
    }
}
