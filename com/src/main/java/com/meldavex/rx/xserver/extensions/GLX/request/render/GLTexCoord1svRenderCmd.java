/*
 * Replays a decoded one-component short texture-coordinate render op by forwarding its stored
 * value to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord1sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexCoord1svRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexCoord1sv cmd;

    public GLTexCoord1svRenderCmd(RawGLrop_TexCoord1sv cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Passes cmd.v as a single value, unlike the vector variants that hand the renderer a
        // whole array.
        gl.glTexCoord1s(cmd.v);
    }
}
