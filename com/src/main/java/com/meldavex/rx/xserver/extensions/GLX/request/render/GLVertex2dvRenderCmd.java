/*
 * Holds one decoded Vertex2dv request and replays it on a renderer by passing its double array v
 * to glVertex2dv, which takes x and y from it.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex2dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertex2dvRenderCmd implements GLRenderCmd {

	private final RawGLrop_Vertex2dv cmd;

	public GLVertex2dvRenderCmd(RawGLrop_Vertex2dv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		gl.glVertex2dv(cmd.v);
	}
}
