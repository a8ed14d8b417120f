/*
 * Replays a decoded begin render op and records in the context's thread data that a primitive is
 * open.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Begin;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBeginRenderCmd implements GLRenderCmd {
    private final RawGLrop_Begin cmd;

    public GLBeginRenderCmd(RawGLrop_Begin cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The counter is raised by one rather than set, so 0 becomes 1 and repeated begins stack
        // up.
        threadData.setBetweenBeginEnd(threadData.getBetweenBeginEnd()+1);
        gl.glBegin(cmd.mode);
    }
}
