/*
 * Holds one decoded SecondaryColor3sv render op and, when run, passes its vector to the renderer
 * for the current context.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SecondaryColor3sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLSecondaryColor3svRenderCmd implements GLRenderCmd {
	private final RawGLrop_SecondaryColor3sv cmd;

	public GLSecondaryColor3svRenderCmd(RawGLrop_SecondaryColor3sv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The decoded vector is forwarded as is; threadData is not read.
		gl.glSecondaryColor3sv(cmd.v);
	}
}
