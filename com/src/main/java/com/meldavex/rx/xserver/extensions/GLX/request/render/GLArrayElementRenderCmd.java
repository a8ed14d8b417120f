/*
 * Replays a decoded array-element render op by passing its array index to the renderer's
 * glArrayElement; the context thread data is not consulted, so the index is used exactly as
 * decoded.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ArrayElement;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLArrayElementRenderCmd implements GLRenderCmd {

    private final RawGLrop_ArrayElement cmd;

    public GLArrayElementRenderCmd(RawGLrop_ArrayElement cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glArrayElement(cmd.array);
    }
}
