/*
 * Replays a decoded Fogfv render request: the constructor stores the raw request, and run later
 * forwards its pname and the params array held by the request to glFogfv, with no check of the
 * array's length.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Fogfv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFogfvRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_Fogfv cmd;
    
    public GLFogfvRenderCmd(RawGLrop_Fogfv cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glFogfv(cmd.pname, cmd.params);
    }
}
