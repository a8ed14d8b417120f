/*
 * Holds one decoded Vertex2iv request and replays it on a renderer by passing its integer array v
 * to glVertex2iv, which takes x and y from it.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex2iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertex2ivRenderCmd implements GLRenderCmd {

	private final RawGLrop_Vertex2iv cmd;

	public GLVertex2ivRenderCmd(RawGLrop_Vertex2iv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		gl.glVertex2iv(cmd.v);
	}
}
