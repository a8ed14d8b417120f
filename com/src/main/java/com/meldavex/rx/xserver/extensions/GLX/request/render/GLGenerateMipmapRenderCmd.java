/*
 * Replays a decoded GenerateMipmap request: the constructor stores the raw request and run asks
 * the backend's glGenerateMipmap to build mip levels for the texture bound to the request's
 * target.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_GenerateMipmap;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLGenerateMipmapRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_GenerateMipmap cmd;
    
    public GLGenerateMipmapRenderCmd(RawGLrop_GenerateMipmap cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glGenerateMipmap(cmd.target);
    }
    
}
