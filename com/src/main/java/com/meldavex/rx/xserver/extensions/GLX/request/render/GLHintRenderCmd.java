/*
 * Replays a decoded Hint request: run forwards the stored target and mode to glHint, so the
 * backend receives the client's quality-versus-speed preference for that target unchanged.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Hint;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLHintRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_Hint cmd;
    
    public GLHintRenderCmd(RawGLrop_Hint cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glHint(cmd.target, cmd.mode);
    }
}
