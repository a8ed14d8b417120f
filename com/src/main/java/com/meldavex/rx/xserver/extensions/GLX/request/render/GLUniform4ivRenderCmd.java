/*
 * Holds one decoded Uniform4iv request and replays it on a renderer, passing its location, element
 * count and integer array v unchanged to glUniform4iv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform4iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform4ivRenderCmd implements GLRenderCmd {

	private final RawGLrop_Uniform4iv cmd;

	public GLUniform4ivRenderCmd(RawGLrop_Uniform4iv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Under GL rules each element is four ints, so a count of 3 reads twelve values from v.
		gl.glUniform4iv(cmd.location, cmd.count, cmd.v);
	}
}
