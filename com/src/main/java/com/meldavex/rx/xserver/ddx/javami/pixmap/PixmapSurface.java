/*
 * Backs an X pixmap with a WritableRaster built from the pixmap's depth and size. The raster's
 * data buffer is wrapped in an ISurfaceBuffer, which drawing code gets through getBuffer.
 * Coordinate conversions return their input, dirty marks go to a DrawTracker, and sources never
 * combine subwindow content. Java2D access is through BufferedImage views over the same raster. On
 * serialization the pixels travel as a SerializedRaster and are restored by a deferred task, so
 * raster and buffer stay null until it runs.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap;

import com.meldavex.rx.awtboot.DoNotCountReferencesInEqualsHashCode;
import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.java2d.WindowBackupSurfaceJ2D;
import com.meldavex.rx.xserver.ddx.javami.DrawTracker;
import com.meldavex.rx.xserver.ddx.javami.SurfaceHelper;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.includeinferiors.ICalcIncludeInferiorsRegion;
import com.meldavex.rx.xserver.ddx.javami.models.SampleModelHelper;
import com.meldavex.rx.xserver.ddx.javami.surface.BitSurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.NibbleSurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.CombineNothing;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.ISurfaceCombiner;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.damage.IOpsDamageTracker;
import com.meldavex.rx.xserver.dix.damage.NullOpsDamageTracker;
import com.meldavex.rx.xserver.dix.damage.PixmapOpsDamageTracker;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.drawable.IDrawable;
import com.meldavex.rx.xserver.dix.gc.IDrawContext;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.RxaInternalImageFormats;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLXDirtySurfaceChecker;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.NullGLXDirtySurfaceChecker;
import com.meldavex.rx.xserver.managers.DeserializationPriority;
import com.meldavex.rx.xserver.managers.DeserializationTaskManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The DDX drawable of an off-screen pixmap. Its pixels live in a raster of the pixmap's size,
 * packed into ints up to depth 4 and one element per pixel above; surface coordinates are the pixmap's
 * own coordinates.
 */
public class PixmapSurface implements IDDXDrawable {
    /**
     * Excluded from equals and hashCode, which compare the pixels and the draw tracker.
     */
    @NotNull @OmitFromEqualsAndHashCode protected final Pixmap dixPixmap;
    /**
     * Receives every dirty call while tracking is on; stopDrawTracking returns what it gathered as
     * a Region.
     */
    @NotNull protected final DrawTracker drawTracker;
    /**
     * Transient: writeObject sends its pixels as a SerializedRaster, and the task set up by
     * readObject builds a new one; it is null until then.
     */
    @DoNotCountReferencesInEqualsHashCode
    @Nullable protected transient WritableRaster raster;
    /**
     * Shares the raster's DataBuffer, so writes through the buffer and through BufferedImage views
     * reach the same pixels; it is rebuilt with the raster.
     */
    @OmitFromEqualsAndHashCode
    @Nullable protected transient ISurfaceBuffer surfaceBuffer;
    /**
     * Never null: the constructor, setGlxDirtySurfaceChecker and readObject all put the no-op
     * NullGLXDirtySurfaceChecker where there would be null.
     */
    @NotNull @OmitFromEqualsAndHashCode private transient IGLXDirtySurfaceChecker glxDirtySurfaceChecker;


    /**
     * @return the given color model, or for null the default one for a pixmap of this depth: a
     * gray ramp up to depth 8, packed RGB above it.
     */
    @NotNull
    public static ColorModel defaultNullColorModel(@Nullable final ColorModel colorModel, final int depth) {
        if (colorModel != null) {
            return colorModel;
        }
        switch (depth) {
            case 15:
                // Depth 15 uses 5-5-5 red, green and blue masks, 16 uses 5-6-5, 24 uses 8-8-8, and
                // 32 adds alpha in the top byte.
                return new DirectColorModel(15, 0x7C00, 0x03E0, 0x001F);
            case 16:
                return new DirectColorModel(16, 0xF800, 0x07E0, 0x001F);
            case 24:
                return new DirectColorModel(24, 0xFF0000, 0x00FF00, 0x0000FF);
            case 32:
                return new DirectColorModel(32, 0xFF0000, 0x00FF00, 0x0000FF, 0xFF000000);
            default:
                // Any other depth above 8, such as 12, has no default model.
                if (depth > 8) {
                    throw new IllegalArgumentException("No default color model for depth " + depth);
                }
                // Builds an even gray ramp: depth 2 gives 4 entries of 0, 85, 170 and 255, and
                // depth 1 gives black and white.
                final int size = 1 << depth;
                final byte[] gray = new byte[size];
                for (int i = 0; i < size; i++) {
                    gray[i] = (byte) (i * 255 / (size - 1));
                }
                return new IndexColorModel(depth, size, gray, gray, gray);
        }
    }


    public PixmapSurface(@NotNull final Pixmap dixPixmap) {
        // Must be assigned before createRaster, which reads the pixmap's depth and size.
        this.dixPixmap = dixPixmap;
        this.drawTracker = new DrawTracker();
        this.glxDirtySurfaceChecker = NullGLXDirtySurfaceChecker.INSTANCE;
        // So every constructed surface has pixels and a buffer from the start.
        createRaster();
    }

    private void createRaster() {
        final int depth = dixPixmap.getDepth();
        // Even an empty pixmap gets a raster of at least one pixel, which Raster requires.
        final int width = Math.max(1, dixPixmap.getWidth());
        final int height = Math.max(1, dixPixmap.getHeight());
        // Packed RGB depths get the packing of their default color model, so images of the
        // pixmap can wrap the raster directly. Depths up to 4 pack 32 (depth 1) or 8 (4 bits
        // each) pixels into an int, the storage the bit and nibble surface buffers read; other
        // depths hold one index per pixel.
        final SampleModel sampleModel = (depth == 15 || depth == 16 || depth == 24 || depth == 32)
                ? SampleModelHelper.INSTANCE.getDirectSampleModel(width, height, depth,
                        ((DirectColorModel) defaultNullColorModel(null, depth)).getMasks())
                : depth <= 1
                ? new MultiPixelPackedSampleModel(DataBuffer.TYPE_INT, width, height, 1,
                        BitSurfaceBuffer.storageStrideForWidth(RxaInternalImageFormats.instance, width), 0)
                : depth <= 4
                ? new MultiPixelPackedSampleModel(DataBuffer.TYPE_INT, width, height, 4,
                        NibbleSurfaceBuffer.storageStrideForWidth(RxaInternalImageFormats.instance, width), 0)
                : SampleModelHelper.INSTANCE.getIndexedSampleModel(width, height, depth);
        // A null location puts the raster origin at (0, 0) and allocates a new data buffer for it.
        raster = Raster.createWritableRaster(sampleModel, null);
        // Takes the raster's dimensions, which are at least 1, rather than the pixmap's size,
        // which may be 0.
        surfaceBuffer = SurfaceBuffer.factory(depth, raster.getWidth(), raster.getHeight(), raster.getDataBuffer());
    }

    @NotNull
    @Override
    public IDrawable getDrawable() {
        return dixPixmap;
    }

    @Override
    public void ddxGetImage(final int sx, final int sy, final int pWidth, final int pHeight, final Imaging format, final int planeMask, final ImageBuffer buffer, final int bufferOffset) {
        SurfaceHelper.ddxGetImage(this, sx, sy, pWidth, pHeight, format, planeMask, buffer, bufferOffset);
    }

    // ================================================================================
    // Draw tracking support methods
    // ================================================================================

    @Override
    public boolean isDrawTracking() {
        // The tracking state lives entirely in drawTracker; these three methods only forward to
        // it.
        return this.drawTracker.isTracking();
    }

    @Override
    public boolean isStartDrawTracking() {
        return this.drawTracker.isStart();
    }

    @Override
    public Region stopDrawTracking() {
        return this.drawTracker.stop();
    }

    /**
     * A pixmap is its own surface, so regions, boxes, rectangles and points are returned as given.
     */
    @Override
    public Region convertRegionToSurface(final Region absoluteRegion) {
        return absoluteRegion;
    }

    @Override
    public Box convertBoxToSurface(final Box absoluteBox) {
        return absoluteBox;
    }

    @Override
    public XRectangle convertRectToSurface(final XRectangle absoluteRect) {
        return absoluteRect;
    }

    @Override
    public Point convertPointToSurface(final Point absolutePoint) {
        return absolutePoint;
    }

    @Override
    public void dirtyArea(final short x1, final short y1, final short x2, final short y2) {
        // Coordinates go to the tracker unchanged, because surface and absolute coordinates are
        // the same here.
        this.drawTracker.appendArea(x1, y1, x2, y2);
    }

    @Override
    public void dirtyBox(final Box extents) {
        this.drawTracker.appendBox(extents);
    }

    @Override
    public void dirtyRectangle(final XRectangle rect) {
        this.drawTracker.appendRectangle(rect);
    }

    @Override
    public void dirtyRegion(final Region region) {
        this.drawTracker.appendRegion(region);
    }

    @Override
    public void setGlxDirtySurfaceChecker(@Nullable final IGLXDirtySurfaceChecker checker) {
        // Null becomes the no-op checker, so runGlxDirtySurfaceChecker can call check without a
        // null test.
        this.glxDirtySurfaceChecker = checker == null ? NullGLXDirtySurfaceChecker.INSTANCE : checker;
    }

    @Override
    public void runGlxDirtySurfaceChecker() {
        this.glxDirtySurfaceChecker.check();
    }

    @Override
    public IOpsDamageTracker getOpsDamageTracker(final IDrawContext context) {
        final Drawable drawable = dixPixmap;
        // The context must draw to this pixmap; the assert only runs when assertions are enabled.
        assert drawable == context.getDrawable();
        // A tracker is built only when someone listens for damage to the pixmap.
        return drawable.hasDamageListeners() ? new PixmapOpsDamageTracker(drawable) : NullOpsDamageTracker.instance;
    }

    /**
     * Neither argument is used, so the include-inferiors region is never computed for a pixmap
     * source.
     */
    @Override
    public ISurfaceCombiner getCombinerForSource(@NotNull final SubwindowMode mode, @NotNull final ICalcIncludeInferiorsRegion calcRegion) {
        // A pixmap has no subwindows whose contents could be included.
        return CombineNothing.instance;
    }

    // ================================================================================
    // Drawing interfaces
    // ================================================================================

    @Override
    public void acquireDrawingSurface() {
    }

    /**
     * Does nothing, like acquireDrawingSurface: the pixels stay in the raster, so drawing needs no
     * setup or teardown here.
     */
    @Override
    public void releaseDrawingSurface() {
    }

    @NotNull
    @Override
    public ISurfaceBuffer getBuffer() {
        // Null only between readObject and the deserialization task, so nothing may draw before
        // that task has run.
        assert this.surfaceBuffer != null;
        // initCache is called on every getBuffer, not once when the buffer is made.
        this.surfaceBuffer.initCache();
        return this.surfaceBuffer;
    }

    @Override
    public Image getImage(@Nullable final ColorModel colorModel) {
        // Gives the same kind of view as getBufferedImage.
        return getBufferedImage(colorModel);
    }

    /**
     * A view of the pixels through the given color model; drawing into it draws into the pixmap.
     */
    @Override
    public BufferedImage getBufferedImage(@Nullable ColorModel colorModel) {
        // Null picks the depth's default model, whose pixel size equals the depth.
        colorModel = defaultNullColorModel(colorModel, dixPixmap.getDepth());
        // For example, an 8-bit IndexColorModel for a depth-24 pixmap throws here.
        if (colorModel.getPixelSize() != dixPixmap.getDepth()) {
            throw new IllegalStateException("ColorModel and Pixmap depths do not agree");
        }
        return WindowBackupSurfaceJ2D.createTemporaryBufferedImage(raster, colorModel);
    }

    @Override
    public Graphics2D getGraphics2D(@Nullable final ColorModel colorModel) {
        // Each call builds a new image view and a new Graphics2D on it.
        return getBufferedImage(colorModel).createGraphics();
    }

    // ================================================================================
    // Serialization support
    // ================================================================================

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads in the order writeObject wrote: the default fields first, then the
        // SerializedRaster.
        in.defaultReadObject();
        final SerializedRaster sr = (SerializedRaster) in.readObject();
        // Transient fields come back null, so the checker is reset to the no-op here.
        glxDirtySurfaceChecker = NullGLXDirtySurfaceChecker.INSTANCE;
        raster = null;
        surfaceBuffer = null;
        // The pixmap may still be half read here, so its size is known only once the stream is done.
        DeserializationTaskManager.addTask(new Runnable() {
            @Override
            public void run() {
                // The new raster has to exist before the saved pixels are copied into it.
                createRaster();
                sr.fillRaster(raster);
            }
        }, DeserializationPriority.LOW_DEPENDENCY);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The pixmap's XID is written along with its pixels.
        out.writeObject(new SerializedRaster(dixPixmap.getXID(), raster));
    }

    // ================================================================================
    // Standard methods
    // ================================================================================

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PixmapSurface that = (PixmapSurface) o;

        // Pixels are compared by content, not by raster identity.
        return drawTracker.equals(that.drawTracker) && SerializedRaster.isEqual(raster, that.raster);
    }

    @Override
    public int hashCode() {
        // Combines the same two parts that equals compares, so equal surfaces hash alike.
        return 31 * drawTracker.hashCode() + SerializedRaster.hashCode(raster);
    }
}
