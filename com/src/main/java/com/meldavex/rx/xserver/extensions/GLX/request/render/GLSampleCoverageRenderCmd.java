/*
 * Holds one decoded SampleCoverage op; running it passes the coverage value and an invert flag,
 * turned from an integer into a boolean, to glSampleCoverage.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SampleCoverage;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLSampleCoverageRenderCmd implements GLRenderCmd {
    private final RawGLrop_SampleCoverage cmd;

    public GLSampleCoverageRenderCmd(RawGLrop_SampleCoverage cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The invert field is an integer; any non-zero value counts as true, so 1 or 255 gives
        // true and only 0 gives false.
        gl.glSampleCoverage(cmd.value, (cmd.invert != 0));
    }

}
