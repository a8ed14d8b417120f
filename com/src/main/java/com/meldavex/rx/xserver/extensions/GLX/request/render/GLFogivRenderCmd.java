/*
 * Replays a decoded Fogiv render request: run forwards the stored request's pname and integer
 * params array to glFogiv as they are, with no length check and no use of the thread data.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Fogiv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFogivRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_Fogiv cmd;
    
    public GLFogivRenderCmd(RawGLrop_Fogiv cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glFogiv(cmd.pname, cmd.params);
    }
}
