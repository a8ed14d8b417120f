/*
 * Restores a window backup surface from serialized pixels when run: it creates the raster, fills
 * it from the serialized data, then builds the surface buffer, in that order.
 */
package com.meldavex.rx.xserver.ddx.sharedsurface;

import com.meldavex.rx.xserver.ddx.javami.pixmap.SerializedRaster;

public class DeserializedWindowShared implements Runnable {
    private final WindowBackupSurfaceShared surface;
    private final SerializedRaster serializedRaster;

    public DeserializedWindowShared(final WindowBackupSurfaceShared surface, final SerializedRaster serializedRaster) {
        this.surface = surface;
        this.serializedRaster = serializedRaster;
    }

    @Override
    public void run() {
        surface.createRaster();
        serializedRaster.fillRaster(surface.raster);
        surface.createSurfaceBuffer();
    }
}
