/*
 * Holds one decoded RequestResidentProgramsNV op; running it passes the count n and the programs
 * field to the renderer's glRequestResidentProgramsNV.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RequestResidentProgramsNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRequestResidentProgramsNVRenderCmd implements GLRenderCmd {
    private final RawGLrop_RequestResidentProgramsNV cmd;

    public GLRequestResidentProgramsNVRenderCmd(RawGLrop_RequestResidentProgramsNV cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // n and programs are forwarded as decoded, with no check here that n matches the number of
        // programs.
        gl.glRequestResidentProgramsNV(cmd.n, cmd.programs);
    }

}
