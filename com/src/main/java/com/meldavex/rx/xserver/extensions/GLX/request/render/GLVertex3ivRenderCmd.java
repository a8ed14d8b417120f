/*
 * Holds one decoded Vertex3iv request and replays it on a renderer by passing its integer array v
 * to glVertex3iv, which takes x, y and z from it.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex3iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertex3ivRenderCmd implements GLRenderCmd {

	private final RawGLrop_Vertex3iv cmd;

	public GLVertex3ivRenderCmd(RawGLrop_Vertex3iv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		gl.glVertex3iv(cmd.v);
	}
}
