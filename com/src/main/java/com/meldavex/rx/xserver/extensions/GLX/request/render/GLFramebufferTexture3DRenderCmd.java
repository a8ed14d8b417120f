/*
 * Replays a decoded FramebufferTexture3D request: run unwraps target, attachment and textarget to
 * ints and calls glFramebufferTexture3D with them, the texture name, the mip level and the zoffset
 * slice.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferTexture3D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFramebufferTexture3DRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_FramebufferTexture3D cmd;
    
    public GLFramebufferTexture3DRenderCmd(RawGLrop_FramebufferTexture3D cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // These three are read through value; texture, level and zoffset go to the backend as
        // stored.
        int target = cmd.target.value;
        int attachment = cmd.attachment.value;
        int textarget = cmd.textarget.value;
        gl.glFramebufferTexture3D(target, attachment, textarget, cmd.texture, cmd.level, cmd.zoffset);
    }
}
