/*
 * Holds one decoded ConvolutionParameteri render op for later execution. run forwards its target,
 * pname and single integer param unchanged to the renderer, and threadData is not used.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ConvolutionParameteri;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLConvolutionParameteriRenderCmd implements GLRenderCmd {

    /**
     * The raw command is read only when run is called, not copied at construction.
     */
    private final RawGLrop_ConvolutionParameteri cmd;

    public GLConvolutionParameteriRenderCmd(RawGLrop_ConvolutionParameteri cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glConvolutionParameteri(cmd.target, cmd.pname, cmd.param);
    }
}
