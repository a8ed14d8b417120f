/*
 * Holds the backing pixels of a window that owns its own surface: a WritableRaster plus an
 * ISurfaceBuffer over the same DataBuffer, with the visual read from the owning window each time
 * either is created. The constructor builds the raster and then the buffer. Java2D callers get
 * temporary images over the raster, and buffer callers get the ISurfaceBuffer. Serialization
 * writes the default fields and then the raster tagged with the owner's XID. Reading schedules
 * DeserializedWindowSharedUnique, which calls createRaster, fills the pixels, and then calls
 * createSurfaceBuffer, so the transient fields stay null until that task runs.
 */
package com.meldavex.rx.xserver.ddx.sharedunique;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.java2d.WindowBackupSurfaceJ2D;
import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.pixmap.SerializedRaster;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.managers.DeserializationPriority;
import com.meldavex.rx.xserver.managers.DeserializationTaskManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class WindowBackupSurfaceSharedUnique implements IHasSurface, Serializable {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Supplies the visual for raster layout and depth, and the XID used when the raster is
     * serialized.
     */
    @NotNull
    private final Window surfaceOwner;
    private final int rasterWidth;
    private final int rasterHeight;
    @NotNull
    protected transient WritableRaster raster;
    /**
     * Left out of equality and hashing because it is derived from the raster's data.
     */
    @OmitFromEqualsAndHashCode
    protected transient ISurfaceBuffer surfaceBuffer;

    public WindowBackupSurfaceSharedUnique(
            @NotNull Window surfaceOwner,
            int rasterWidth,
            int rasterHeight) {

        this.surfaceOwner = surfaceOwner;
        this.rasterWidth = rasterWidth;
        this.rasterHeight = rasterHeight;
        // createSurfaceBuffer wraps raster.getDataBuffer(), so the raster must exist first.
        createRaster();
        createSurfaceBuffer();
    }

    /**
     * Also called by the deserialization task, before the saved pixels are copied in.
     */
    protected final void createRaster() {
        raster = WindowBackupSurfaceJ2D.createRasterForSize(
                surfaceOwner.getVisual(),
                rasterWidth,
                rasterHeight);
    }

    protected final void createSurfaceBuffer() {
        // The buffer takes its size from the raster, not from the stored fields, so it always
        // matches the memory it wraps.
        surfaceBuffer = SurfaceBuffer.factory(
                surfaceOwner.getVisual().getDepth(),
                raster.getWidth(),
                raster.getHeight(),
                raster.getDataBuffer());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WindowBackupSurfaceSharedUnique that = (WindowBackupSurfaceSharedUnique) o;

        return rasterWidth == that.rasterWidth &&
                rasterHeight == that.rasterHeight &&
                raster.equals(that.raster) &&
                surfaceOwner.equals(that.surfaceOwner);

    }

    @Override
    public int hashCode() {
        int result = raster.hashCode();
        result = 31 * result + surfaceOwner.hashCode();
        result = 31 * result + rasterWidth;
        result = 31 * result + rasterHeight;
        return result;
    }

    @Override
    public void acquireDrawingSurface() {
    }

    @Override
    public void releaseDrawingSurface() {
    }

    @NotNull
    public Window getSurfaceOwner() {
        return surfaceOwner;
    }

    @Override
    @NotNull
    public ISurfaceBuffer getBuffer() {
        // initCache runs on every call before the buffer is returned.
        this.surfaceBuffer.initCache();
        return this.surfaceBuffer;
    }

    @Override
    public Image getImage(ColorModel colorModel) {
        return getBufferedImage(colorModel);
    }

    @Override
    public BufferedImage getBufferedImage(ColorModel colorModel) {
        // A new image is built over the shared raster on each call, so drawing through
        // getGraphics2D writes straight into the raster.
        return WindowBackupSurfaceJ2D.createTemporaryBufferedImage(raster, colorModel);
    }

    @Override
    public Graphics2D getGraphics2D(ColorModel colorModel) {
        return getBufferedImage(colorModel).createGraphics();
    }


    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Read in the same order writeObject wrote it: the default fields first, then the raster.
        final SerializedRaster sr = (SerializedRaster) in.readObject();
        // raster and surface buffer are rebuilt later by a deserialization task
        DeserializationTaskManager.addTask(new DeserializedWindowSharedUnique(this, sr), DeserializationPriority.LOW_DEPENDENCY);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The pixels travel as a SerializedRaster tagged with the owner's XID rather than as the
        // transient raster itself.
        out.writeObject(new SerializedRaster(surfaceOwner.getXID(), raster));
    }
}
