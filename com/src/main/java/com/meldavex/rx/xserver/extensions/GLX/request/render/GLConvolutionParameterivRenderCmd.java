/*
 * Holds one decoded ConvolutionParameteriv render op. run hands its target, pname and params array
 * straight to the renderer, and ignores threadData.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ConvolutionParameteriv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLConvolutionParameterivRenderCmd implements GLRenderCmd {

    private final RawGLrop_ConvolutionParameteriv cmd;

    public GLConvolutionParameterivRenderCmd(RawGLrop_ConvolutionParameteriv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The params array is passed as is, so the renderer sees whatever length the decoded
        // command carried.
        gl.glConvolutionParameteriv(cmd.target, cmd.pname, cmd.params);
    }
}
