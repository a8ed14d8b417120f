/*
 * Holds one decoded UniformMatrix4x2fv request and replays it on a renderer, passing location,
 * matrix count, transpose flag and float array value to glUniformMatrix4x2fv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_UniformMatrix4x2fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniformMatrix4x2fvRenderCmd implements GLRenderCmd {

	private final RawGLrop_UniformMatrix4x2fv cmd;

	public GLUniformMatrix4x2fvRenderCmd(RawGLrop_UniformMatrix4x2fv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Under GL rules a 4x2 matrix is eight floats, so a count of 3 reads 3 × 8 = 24 floats
		// from value.
		gl.glUniformMatrix4x2fv(cmd.location, cmd.count, cmd.transpose, cmd.value);
	}
}
