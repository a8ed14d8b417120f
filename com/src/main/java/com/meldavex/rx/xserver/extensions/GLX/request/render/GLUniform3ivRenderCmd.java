/*
 * Holds one decoded Uniform3iv request and replays it on a renderer, passing its location, element
 * count and integer array v unchanged to glUniform3iv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform3iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform3ivRenderCmd implements GLRenderCmd {

	private final RawGLrop_Uniform3iv cmd;

	public GLUniform3ivRenderCmd(RawGLrop_Uniform3iv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Under GL rules each element is three ints, so a count of 2 reads six values from v.
		gl.glUniform3iv(cmd.location, cmd.count, cmd.v);
	}
}
