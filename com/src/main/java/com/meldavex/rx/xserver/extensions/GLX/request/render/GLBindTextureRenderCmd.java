/*
 * Replays a decoded bind-texture render op on the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindTexture;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBindTextureRenderCmd implements GLRenderCmd {

    private final RawGLrop_BindTexture cmd;

    public GLBindTextureRenderCmd(RawGLrop_BindTexture cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The target is a typed wrapper and is unwrapped to its raw value, while the texture name
        // is passed through as it was decoded.
        gl.glBindTexture(cmd.target.value, cmd.texture);
    }
}
