/*
 * Holds one decoded Uniform4fv request and replays it on a renderer, passing its location, element
 * count and float array v unchanged to glUniform4fv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform4fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform4fvRenderCmd implements GLRenderCmd {

	private final RawGLrop_Uniform4fv cmd;

	public GLUniform4fvRenderCmd(RawGLrop_Uniform4fv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Under GL rules each element is four floats, so a count of 2 reads eight values from v.
		gl.glUniform4fv(cmd.location, cmd.count, cmd.v);
	}
}
