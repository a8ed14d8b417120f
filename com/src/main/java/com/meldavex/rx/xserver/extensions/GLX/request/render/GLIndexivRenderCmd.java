/*
 * Replays a decoded Indexiv request: although the request is the vector form, run passes its
 * single colorIndex field to the scalar glIndexi, setting the current color index.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Indexiv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLIndexivRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_Indexiv cmd;
    
    public GLIndexivRenderCmd(RawGLrop_Indexiv cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glIndexi(cmd.colorIndex);
    }
}
