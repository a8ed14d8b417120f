/*
 * Holds one decoded ValidateProgram request and replays it on a renderer by passing its program
 * name, read at run time, unchanged to glValidateProgram.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ValidateProgram;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLValidateProgramRenderCmd implements GLRenderCmd {

	private final RawGLrop_ValidateProgram cmd;

	public GLValidateProgramRenderCmd(RawGLrop_ValidateProgram cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Validation results are not read here; only the GL call is issued.
		gl.glValidateProgram(cmd.program);
	}
}
