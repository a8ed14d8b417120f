/*
 * Holds one decoded Vertex2fv request and replays it on a renderer by passing its float array v to
 * glVertex2fv, which takes x and y from it.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex2fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertex2fvRenderCmd implements GLRenderCmd {

	private final RawGLrop_Vertex2fv cmd;

	public GLVertex2fvRenderCmd(RawGLrop_Vertex2fv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		gl.glVertex2fv(cmd.v);
	}
}
