/*
 * Replays a decoded FramebufferTextureLayerARB request: run passes target, attachment, texture
 * name, mip level and layer index from the stored request to glFramebufferTextureLayerARB,
 * converting no field.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferTextureLayerARB;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFramebufferTextureLayerARBRenderCmd implements GLRenderCmd {

    private final RawGLrop_FramebufferTextureLayerARB cmd;

    public GLFramebufferTextureLayerARBRenderCmd(RawGLrop_FramebufferTextureLayerARB cmd) {

        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glFramebufferTextureLayerARB(cmd.target, cmd.attachment, cmd.texture, cmd.level, cmd.layer);
    }
}
