package com.meldavex.rx.xserver.clientconnector.annotations;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;

import org.jetbrains.annotations.NotNull;

/**
 * indicates the class that should be used for creating a rendering command
 */
public @interface GLXRenderFactory {
	/**
	 * Render command class used to create this rendering command.
	 */
	@NotNull Class<? extends IRawGLRenderCmd> value();
}
