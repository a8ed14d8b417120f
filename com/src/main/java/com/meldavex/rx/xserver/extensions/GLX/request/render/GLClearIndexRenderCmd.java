/*
 * Replays a decoded ClearIndex render op, setting the color-index value used when the buffer is
 * later cleared in color-index mode.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClearIndex;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLClearIndexRenderCmd implements GLRenderCmd {
    private final RawGLrop_ClearIndex cmd;

    public  GLClearIndexRenderCmd(RawGLrop_ClearIndex cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // clearValue is forwarded unchanged; like the other clear-value commands, this sets state
        // and clears nothing.
        gl.glClearIndex(cmd.clearValue);
    }
}
