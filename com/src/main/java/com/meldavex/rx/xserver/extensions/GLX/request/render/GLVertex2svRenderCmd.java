/*
 * Holds one decoded Vertex2sv request and replays it on a renderer by passing its short array v to
 * glVertex2sv, which takes x and y from it.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex2sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertex2svRenderCmd implements GLRenderCmd {

	private final RawGLrop_Vertex2sv cmd;

	public GLVertex2svRenderCmd(RawGLrop_Vertex2sv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		gl.glVertex2sv(cmd.v);
	}
}
