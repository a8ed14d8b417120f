/*
 * Replays a decoded Fogi render request: when run is called, the stored raw request supplies pname
 * and the integer param to glFogi, and the per-thread context data is not consulted.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Fogi;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFogiRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_Fogi cmd;
    
    public GLFogiRenderCmd(RawGLrop_Fogi cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glFogi(cmd.pname, cmd.param);
    }
}
