/*
 * Creates WindowBackupSurfaceShared surfaces for a single window, taking the XID and visual from
 * it and enlarging each requested dimension so the raster also covers the border on both sides.
 * Equality and hash depend only on the window.
 */
package com.meldavex.rx.xserver.ddx.sharedunique;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.IWindowSurfaceFactory;
import com.meldavex.rx.xserver.ddx.sharedsurface.WindowBackupSurfaceShared;
import com.meldavex.rx.xserver.dix.Window;

import org.jetbrains.annotations.NotNull;

public class SurfaceFactorySharedUnique implements IWindowSurfaceFactory {

    @NotNull
    private final Window dixWindow;


    public SurfaceFactorySharedUnique(@NotNull final Window dixWindow) {
        this.dixWindow = dixWindow;
    }

    @NotNull
    @Override
    public IHasSurface buildWindowSurface(int width, int height) {
        // The border is added on both sides: a width of 200 with border width 2 gives a raster 204
        // wide.
        return new WindowBackupSurfaceShared(
            dixWindow.getXID(),
            dixWindow.getVisual(),
            width + dixWindow.getBorderWidth()*2,
            height + dixWindow.getBorderWidth()*2);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SurfaceFactorySharedUnique that = (SurfaceFactorySharedUnique) o;

        return dixWindow.equals(that.dixWindow);

    }

    @Override
    public int hashCode() {
        return dixWindow.hashCode();
    }
}
