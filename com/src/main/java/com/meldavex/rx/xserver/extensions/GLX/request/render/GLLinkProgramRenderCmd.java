/*
 * Runs a decoded LinkProgram render request by handing its program name to glLinkProgram on the
 * given renderer; the thread data is unused.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LinkProgram;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLinkProgramRenderCmd implements GLRenderCmd {
    private final RawGLrop_LinkProgram cmd;

    public GLLinkProgramRenderCmd(RawGLrop_LinkProgram cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The program id is passed as received, without any lookup or remapping.
        gl.glLinkProgram(cmd.program);
    }
}
