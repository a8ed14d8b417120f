/*
 * Handles a render request decoded as invalid: run makes no call on the GL backend and instead
 * logs a warning through the extension's logger naming the request's opcode, then returns
 * normally.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Invalid;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLInvalidRenderCmd implements GLRenderCmd {
    
    private final RawGLrop_Invalid cmd;
    
    public GLInvalidRenderCmd(RawGLrop_Invalid cmd) {
        
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        GLXExtension.getLogger().warn("Invalid GL render command " + cmd.getOpcode().toString());
    }
}
