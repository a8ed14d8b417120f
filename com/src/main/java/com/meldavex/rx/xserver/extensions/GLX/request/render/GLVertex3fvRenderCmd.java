/*
 * Holds one decoded Vertex3fv request and replays it on a renderer by passing its float array v to
 * glVertex3fv, which takes x, y and z from it.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex3fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertex3fvRenderCmd implements GLRenderCmd {

	private final RawGLrop_Vertex3fv cmd;

	public GLVertex3fvRenderCmd(RawGLrop_Vertex3fv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		gl.glVertex3fv(cmd.v);
	}
}
