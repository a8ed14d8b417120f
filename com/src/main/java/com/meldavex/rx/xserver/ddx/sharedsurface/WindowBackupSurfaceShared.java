/*
 * Holds a window's backing pixels as a WritableRaster sized from a visual and an explicit width
 * and height, plus an ISurfaceBuffer built over that raster's DataBuffer, so drawing through
 * either view lands in the same pixels. The constructor builds the raster and then the buffer.
 * Java2D callers get a temporary BufferedImage or Graphics2D over the raster, and buffer callers
 * get the ISurfaceBuffer. Serialization writes the default fields followed by a SerializedRaster.
 * Reading schedules a low-priority deserialization task, so both transient fields stay null until
 * that task has run.
 */
package com.meldavex.rx.xserver.ddx.sharedsurface;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.java2d.WindowBackupSurfaceJ2D;
import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.pixmap.SerializedRaster;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.structures.XID;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindowBackupSurfaceShared implements IHasSurface, Serializable {
    @NotNull
    private final XID xid;
    @NotNull
    private final Visual visual;
    private final int rasterWidth;
    private final int rasterHeight;
    @NotNull
    protected transient WritableRaster raster;
    /**
     * Left out of equality and hashing because it is only a view over the raster's data.
     */
    @OmitFromEqualsAndHashCode
    protected transient ISurfaceBuffer surfaceBuffer;

    public WindowBackupSurfaceShared(@NotNull XID xid, @NotNull Visual visual, int rasterWidth, int rasterHeight) {
        this.xid = xid;
        this.visual = visual;
        this.rasterWidth = rasterWidth;
        this.rasterHeight = rasterHeight;
        // The order is required: createSurfaceBuffer reads raster.getDataBuffer(), so calling it
        // before createRaster would dereference a null raster.
        createRaster();
        createSurfaceBuffer();
    }

    protected final void createRaster() {
        raster = WindowBackupSurfaceJ2D.createRasterForSize(visual, rasterWidth, rasterHeight);
    }

    /**
     * Width and height come from the raster itself rather than from rasterWidth and rasterHeight,
     * so the buffer always matches the memory it wraps.
     */
    protected final void createSurfaceBuffer() {
        surfaceBuffer = SurfaceBuffer.factory(
                visual.getDepth(),
                raster.getWidth(),
                raster.getHeight(),
                raster.getDataBuffer());
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        WindowBackupSurfaceShared that = (WindowBackupSurfaceShared) obj;

        // Pixel contents are compared through SerializedRaster.isEqual, while surfaceBuffer is
        // ignored; hashCode uses the same fields.
        return rasterHeight == that.rasterHeight &&
               rasterWidth == that.rasterWidth &&
               xid.equals(that.xid) &&
               visual.equals(that.visual) &&
               SerializedRaster.isEqual(raster, that.raster);

    }

    @Override
    public int hashCode() {
        int result = rasterWidth;
        result = 31 * result + xid.hashCode();
        result = 31 * result + rasterHeight;
        result = 31 * result + visual.hashCode();
        result = 31 * result + SerializedRaster.hashCode(raster);
        return result;
    }

    /**
     * Empty, like releaseDrawingSurface: drawing needs no setup or teardown step on this surface.
     */
    @Override
    public void acquireDrawingSurface() {
    }

    @Override
    public void releaseDrawingSurface() {
    }

    @Override
    @NotNull
    public ISurfaceBuffer getBuffer() {
        // initCache runs on every access before the buffer is handed out.
        this.surfaceBuffer.initCache();
        return this.surfaceBuffer;
    }

    @Override
    public Image getImage(ColorModel colorModel) {
        return getBufferedImage(colorModel);
    }

    @Override
    public BufferedImage getBufferedImage(ColorModel colorModel) {
        // Builds a new image over the shared raster on each call; getImage and getGraphics2D both
        // go through here, so drawing through the returned Graphics2D changes the raster.
        return WindowBackupSurfaceJ2D.createTemporaryBufferedImage(raster, colorModel);
    }

    @Override
    public Graphics2D getGraphics2D(ColorModel colorModel) {
        return getBufferedImage(colorModel).createGraphics();
    }


    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        final SerializedRaster sr = (SerializedRaster) in.readObject();
        // raster and surface buffer are rebuilt later by a deserialization task
        DeserializationTaskManager.addTask(new DeserializedWindowShared(this, sr), DeserializationPriority.LOW_DEPENDENCY);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written after the default fields, matching the order in which readObject reads them
        // back.
        out.writeObject(new SerializedRaster(xid, raster));
    }
}
