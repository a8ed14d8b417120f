package com.meldavex.rx.xserver.ddx.java2d;

import com.meldavex.rx.xserver.ddx.javami.pixmap.SerializedRaster;

/**
 * Delegate for de-serialization of window.
 */
public class DeserializedWindowJ2D implements Runnable {
    /** The window. */
    private final WindowBackupSurfaceJ2D surface;
    /** Does the BufferedImage exist? */
    private final boolean imageExists;
    /** Data from the window. */
    private final SerializedRaster serializedRaster;
    /**
     * Constructor.
     *
     * @param surface       the surface
     * @param imageExists    was there an buffered image on the serialized side?
     * @param serializedRaster     contents of the surface
     */
    public DeserializedWindowJ2D(WindowBackupSurfaceJ2D surface, boolean imageExists, SerializedRaster serializedRaster) {
        this.surface = surface;
        this.imageExists = imageExists;
        this.serializedRaster = serializedRaster;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        // The raster must exist before it is filled, and createSurfaceBuffer asserts that it is
        // non-null and wraps its data buffer.
        surface.createRaster();
        serializedRaster.fillRaster(surface.raster);

        // Always need a surface buffer
        surface.createSurfaceBuffer();

        // The image is rebuilt only if one existed when written; otherwise it stays lazily
        // created.
        if (imageExists) {
            surface.createBufferedImage();
        }
    }
}
