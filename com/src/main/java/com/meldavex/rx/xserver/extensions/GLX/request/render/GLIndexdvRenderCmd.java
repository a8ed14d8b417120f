/*
 * Replays a decoded Indexdv request: although the request is the vector form, run passes its
 * single colorIndex field to the scalar glIndexd, setting the current color index.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Indexdv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLIndexdvRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_Indexdv cmd;
    
    public GLIndexdvRenderCmd(RawGLrop_Indexdv cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glIndexd(cmd.colorIndex);
    }
}
