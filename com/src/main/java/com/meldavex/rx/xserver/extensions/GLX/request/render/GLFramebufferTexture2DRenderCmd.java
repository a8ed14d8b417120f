/*
 * Replays a decoded FramebufferTexture2D request: run unwraps the int values of target, attachment
 * and textarget, then calls glFramebufferTexture2D with them plus the stored texture name and mip
 * level.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferTexture2D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFramebufferTexture2DRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_FramebufferTexture2D cmd;
    
    public GLFramebufferTexture2DRenderCmd(RawGLrop_FramebufferTexture2D cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Each of these fields must be unwrapped through value before the call, while texture and
        // level are already plain numbers.
        int target = cmd.target.value;
        int attachment = cmd.attachment.value;
        int textarget = cmd.textarget.value;
        gl.glFramebufferTexture2D(target, attachment, textarget, cmd.texture, cmd.level);
    }
}
