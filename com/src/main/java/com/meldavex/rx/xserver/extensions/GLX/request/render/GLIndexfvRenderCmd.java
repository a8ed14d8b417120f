/*
 * Replays a decoded Indexfv request: although the request is the vector form, run passes its
 * single colorIndex field to the scalar glIndexf, setting the current color index.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Indexfv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLIndexfvRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_Indexfv cmd;
    
    public GLIndexfvRenderCmd(RawGLrop_Indexfv cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glIndexf(cmd.colorIndex);
    }
}
