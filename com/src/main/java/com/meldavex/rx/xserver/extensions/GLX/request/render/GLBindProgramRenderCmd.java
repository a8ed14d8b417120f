package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindProgramNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBindProgramRenderCmd implements GLRenderCmd {

    private final RawGLrop_BindProgramNV cmd;

    public GLBindProgramRenderCmd(RawGLrop_BindProgramNV cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The op is the NV form, but it binds through the ARB entry point using the int
        // target.
        gl.glBindProgramARB(cmd.target, cmd.program);
    }
}
