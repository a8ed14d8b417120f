/*
 * Replays an unlock-arrays request either as one step of a render sequence, through the
 * GLRenderCmd run, or on its own through run(Client, int), which finds the client's context by tag
 * and submits this command as a one-element sequence.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.runnables.RunGLRenderCommand;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import org.jetbrains.annotations.NotNull;

public class GLUnlockArraysEXTRenderCmd implements GLRenderCmd {
	/**
	 * Keeps nothing from the raw request, since the call it makes takes no arguments.
	 */
	public GLUnlockArraysEXTRenderCmd(@NotNull RawGLXVendorPrivateRequest raw) {
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		gl.glUnlockArraysEXT();
	}


	public void run(Client client, int tag) {
		GLXClient glXClient = (GLXClient) client.getGlxClient();
		// Checked only when assertions are enabled; otherwise a null GLX client fails at the next
		// line with a NullPointerException.
		assert glXClient != null;
		GLXContext glXContext = glXClient.getContextFromTag(tag);
		// Goes through the same sequence runner as batched commands, so the unlock runs against
		// the tagged context like any other render command.
		RunGLRenderCommand.runGLRenderSequence(glXContext, new GLRenderCmd[]{this});
	}
}
