/*
 * Holds one decoded UniformMatrix4fv request and replays it on a renderer, passing location,
 * matrix count, transpose flag and float array value to glUniformMatrix4fv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_UniformMatrix4fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniformMatrix4fvRenderCmd implements GLRenderCmd {

	private final RawGLrop_UniformMatrix4fv cmd;

	public GLUniformMatrix4fvRenderCmd(RawGLrop_UniformMatrix4fv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Under GL rules a 4x4 matrix is sixteen floats, so a count of 2 reads 2 × 16 = 32 floats
		// from value.
		gl.glUniformMatrix4fv(cmd.location, cmd.count, cmd.transpose, cmd.value);
	}
}
