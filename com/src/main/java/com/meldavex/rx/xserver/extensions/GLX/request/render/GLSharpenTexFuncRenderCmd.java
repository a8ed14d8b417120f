/*
 * Replays a decoded SharpenTexFunc render op through the renderer's SGIS entry point, passing the
 * target, the point count and the point array.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SharpenTexFunc;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLSharpenTexFuncRenderCmd implements GLRenderCmd {
	private final RawGLrop_SharpenTexFunc cmd;

	public GLSharpenTexFuncRenderCmd(RawGLrop_SharpenTexFunc cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The count n is forwarded exactly as decoded, alongside the points array.
		gl.glSharpenTexFuncSGIS(cmd.target, cmd.n, cmd.points);
	}
}
