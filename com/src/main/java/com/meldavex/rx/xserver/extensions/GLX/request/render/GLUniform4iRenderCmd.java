/*
 * Holds one decoded Uniform4i request and replays it on a renderer, setting the integer uniform at
 * the request's location to v0, v1, v2 and v3.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform4i;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform4iRenderCmd implements GLRenderCmd {

	private final RawGLrop_Uniform4i cmd;

	public GLUniform4iRenderCmd(RawGLrop_Uniform4i cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The four values are read from the request at run time and passed in order v0 to v3.
		gl.glUniform4i(cmd.location, cmd.v0, cmd.v1, cmd.v2, cmd.v3);
	}
}
