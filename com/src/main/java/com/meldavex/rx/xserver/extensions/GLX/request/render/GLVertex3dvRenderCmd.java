/*
 * Holds one decoded Vertex3dv request and replays it on a renderer by passing its double array v
 * to glVertex3dv, which takes x, y and z from it.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex3dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertex3dvRenderCmd implements GLRenderCmd {

	private final RawGLrop_Vertex3dv cmd;

	public GLVertex3dvRenderCmd(RawGLrop_Vertex3dv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		gl.glVertex3dv(cmd.v);
	}
}
