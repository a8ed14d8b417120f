/*
 * Replays a decoded Disable request, switching off one capability on the backend each time run
 * executes.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Disable;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLDisableRenderCmd implements GLRenderCmd {

    private final RawGLrop_Disable cmd;

    public GLDisableRenderCmd(RawGLrop_Disable cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // cap is an object, and only its value field reaches glDisable.
        gl.glDisable(cmd.cap.value);
    }
}
