/*
 * Replays a decoded TexCoord1dv render op by sending its coordinate field to the renderer's scalar
 * glTexCoord1d.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord1dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexCoord1dvRenderCmd implements GLRenderCmd {
	private final RawGLrop_TexCoord1dv cmd;

	public GLTexCoord1dvRenderCmd(RawGLrop_TexCoord1dv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The op's v field goes straight to the scalar call; threadData is unused.
		gl.glTexCoord1d(cmd.v);
	}
}
