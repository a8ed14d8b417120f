/*
 * Restores a WindowBackupSurfaceSharedUnique after deserialization as a deferred task: it
 * allocates a fresh raster, copies the saved pixels into it, and only then builds the surface
 * buffer, which must wrap the already allocated raster data.
 */
package com.meldavex.rx.xserver.ddx.sharedunique;

import com.meldavex.rx.xserver.ddx.javami.pixmap.SerializedRaster;

public class DeserializedWindowSharedUnique implements Runnable {
    private final WindowBackupSurfaceSharedUnique surface;
    private final SerializedRaster serializedRaster;

    public DeserializedWindowSharedUnique(WindowBackupSurfaceSharedUnique surface, SerializedRaster sr) {
        this.surface = surface;
        serializedRaster = sr;
    }

    @Override
    public void run() {
        surface.createRaster();
        serializedRaster.fillRaster(surface.raster);
        surface.createSurfaceBuffer();
    }
}
