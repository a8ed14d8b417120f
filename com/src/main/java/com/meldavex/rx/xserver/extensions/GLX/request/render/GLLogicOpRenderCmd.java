package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LogicOp;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

/**
 * Replays a decoded LogicOp render command. The opcode is passed through to the renderer
 * unchecked.
 */
public class GLLogicOpRenderCmd implements GLRenderCmd {
    private final RawGLrop_LogicOp cmd;

    public GLLogicOpRenderCmd(RawGLrop_LogicOp cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glLogicOp(cmd.opcode);
    }
}
