/*
 * Lets other code add visual configs and framebuffer configs to a visual manager and read back the
 * visual configs; GLXVisualManager implements it, and it is Serializable.
 */
package com.meldavex.rx.xserver.extensions.GLX;

import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXVisualConfig;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface IVisualManagerAccessor extends Serializable {
	void addVisualConfig(@NotNull GLXVisualConfig glXVisConfig);
	List<GLXVisualConfig> getGLXVisualConfigs();
	void addFBConfig(@NotNull GLXFBConfig config);
}
