package com.meldavex.rx.xserver.clientconnector.annotations;

import org.jetbrains.annotations.NotNull;

/**
 * annotation : jbridge glx annotation to specify the list of render commands.
 */
public @interface GLX_RENDER_COMMANDS {
	/**
	 * annotation : jbridge glx annotation to specify the list of render commands.
	 */
	@NotNull String value();
}
