/*
 * Holds one decoded SecondaryColor3iv render op and, when run, passes its vector to the renderer
 * for the current context.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SecondaryColor3iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLSecondaryColor3ivRenderCmd implements GLRenderCmd {
	private final RawGLrop_SecondaryColor3iv cmd;

	public GLSecondaryColor3ivRenderCmd(RawGLrop_SecondaryColor3iv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The decoded vector is forwarded as is; threadData is not read.
		gl.glSecondaryColor3iv(cmd.v);
	}
}
