/*
 * Replays a decoded ShadeModel render op by passing its mode value to the renderer when run is
 * called for a context.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ShadeModel;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLShadeModelRenderCmd implements GLRenderCmd {
	private final RawGLrop_ShadeModel cmd;

	public GLShadeModelRenderCmd(RawGLrop_ShadeModel cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Only the mode field is used; threadData is ignored.
		gl.glShadeModel(cmd.mode);
	}
}
