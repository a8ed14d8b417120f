/*
 * Replays a decoded FramebufferTextureFaceARB request: run passes target, attachment, texture
 * name, mip level and cube-map face from the stored request to glFramebufferTextureFaceARB,
 * converting no field.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferTextureFaceARB;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFramebufferTextureFaceARBRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_FramebufferTextureFaceARB cmd;
    
    public GLFramebufferTextureFaceARBRenderCmd(RawGLrop_FramebufferTextureFaceARB cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glFramebufferTextureFaceARB(cmd.target, cmd.attachment, cmd.texture, cmd.level, cmd.face);
    }
}
