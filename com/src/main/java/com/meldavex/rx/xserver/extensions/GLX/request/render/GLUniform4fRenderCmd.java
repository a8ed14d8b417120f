/*
 * Holds one decoded Uniform4f request and replays it on a renderer, setting the float uniform at
 * the request's location to v0, v1, v2 and v3.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform4f;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform4fRenderCmd implements GLRenderCmd {

	private final RawGLrop_Uniform4f cmd;

	public GLUniform4fRenderCmd(RawGLrop_Uniform4f cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The four values are read from the request at run time and passed in order v0 to v3.
		gl.glUniform4f(cmd.location, cmd.v0, cmd.v1, cmd.v2, cmd.v3);
	}
}
