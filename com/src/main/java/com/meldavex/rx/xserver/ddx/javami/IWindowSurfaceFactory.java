/*
 * Declares a serializable factory that builds a non-null IHasSurface for a given width and height.
 */
package com.meldavex.rx.xserver.ddx.javami;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public interface IWindowSurfaceFactory extends Serializable {
    @NotNull
    IHasSurface buildWindowSurface(int width, int height);
}
