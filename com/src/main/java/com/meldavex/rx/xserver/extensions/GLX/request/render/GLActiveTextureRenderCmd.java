/*
 * Replays a decoded active-texture render op on the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ActiveTexture;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLActiveTextureRenderCmd implements GLRenderCmd {

    private final RawGLrop_ActiveTexture cmd;

    public GLActiveTextureRenderCmd(RawGLrop_ActiveTexture cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The texture unit arrives as a typed wrapper, and the renderer takes only its raw value
        // field, so the wrapper is unpacked here.
        gl.glActiveTexture(cmd.texture.value);
    }
}
