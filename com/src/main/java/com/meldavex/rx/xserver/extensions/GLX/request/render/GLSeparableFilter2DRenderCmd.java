/*
 * Replays a decoded SeparableFilter2D render op. It first applies the state carried in the op's
 * header, then passes the filter dimensions, formats and the row and column data to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SeparableFilter2D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLSeparableFilter2DRenderCmd implements GLRenderCmd {
	private final RawGLrop_SeparableFilter2D cmd;

	public GLSeparableFilter2DRenderCmd(RawGLrop_SeparableFilter2D cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The header state is applied before the filter call, so that call runs with it in place.
		GLBitmapRenderCmd.setupState(gl, cmd.hdr);
		gl.glSeparableFilter2D(cmd.target, cmd.internalformat, cmd.rowwidth, cmd.colheight, cmd.format, cmd.type, cmd.row, cmd.column);
	}
}
