package com.meldavex.rx.xserver.ddx.java2d;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.IWindowSurfaceFactory;
import com.meldavex.rx.xserver.dix.Window;

import org.jetbrains.annotations.NotNull;

/**
* Surface builder for a window, for the JAVA DDX implementation.
*/
public class WindowSurfaceFactoryJ2D implements IWindowSurfaceFactory {
    /** Which window to use to get defaults. */
    @NotNull
    private final Window dixWindow;

    /**
     * Constructor.
     * @param window  the dix info
     */
    public WindowSurfaceFactoryJ2D(@NotNull Window window) {
        this.dixWindow = window;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final WindowSurfaceFactoryJ2D that = (WindowSurfaceFactoryJ2D) obj;

        // Factories for the same window XID compare equal even if they hold different Window
        // objects.
        return dixWindow.getXID().equals(that.dixWindow.getXID());

    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return dixWindow.getXID().hashCode();
    }

    /**
     * Build a new window surface.
     * @param width width to use
     * @param height heigjt to use
     * @return surface
     */
    @NotNull
    @Override
    public IHasSurface buildWindowSurface(int width, int height) {
        // Each call builds a new surface with its own raster. The width and height may be smaller
        // than the window.
        return new WindowBackupSurfaceJ2D(dixWindow, width, height);
    }
}
