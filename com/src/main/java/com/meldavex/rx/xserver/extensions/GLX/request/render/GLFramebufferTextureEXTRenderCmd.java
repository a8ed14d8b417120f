/*
 * Replays a decoded FramebufferTextureEXT request through the backend's glFramebufferTexture,
 * passing target, attachment, texture name and mip level straight from the stored request.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferTextureEXT;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFramebufferTextureEXTRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_FramebufferTextureEXT cmd;
    
    public GLFramebufferTextureEXTRenderCmd(RawGLrop_FramebufferTextureEXT cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The call takes no texture-target argument, so the extension request maps onto four
        // fields only.
        gl.glFramebufferTexture(cmd.target, cmd.attachment, cmd.texture, cmd.level);
    }
}
