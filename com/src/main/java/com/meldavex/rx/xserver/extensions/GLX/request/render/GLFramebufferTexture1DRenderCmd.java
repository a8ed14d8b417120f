/*
 * Replays a decoded FramebufferTexture1D request: run turns the request's target, attachment and
 * textarget fields into ints and calls glFramebufferTexture1D with them plus the texture name and
 * mip level.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferTexture1D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFramebufferTexture1DRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_FramebufferTexture1D cmd;
    
    public GLFramebufferTexture1DRenderCmd(RawGLrop_FramebufferTexture1D cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Only these three fields are read through value; texture and level are passed as stored.
        int target = cmd.target.value;
        int attachment = cmd.attachment.value;
        int textarget = cmd.textarget.value;
        gl.glFramebufferTexture1D(target, attachment, textarget, cmd.texture, cmd.level);
    }
}
