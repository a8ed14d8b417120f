/*
 * Holds one decoded Uniform3i request and replays it on a renderer, setting the integer uniform at
 * the request's location to v0, v1 and v2.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform3i;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform3iRenderCmd implements GLRenderCmd {

	/**
	 * Fields are read when run executes, not when the command is built.
	 */
	private final RawGLrop_Uniform3i cmd;

	public GLUniform3iRenderCmd(RawGLrop_Uniform3i cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		gl.glUniform3i(cmd.location, cmd.v0, cmd.v1, cmd.v2);
	}
}
