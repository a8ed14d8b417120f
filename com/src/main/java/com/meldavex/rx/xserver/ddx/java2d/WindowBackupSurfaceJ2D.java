package com.meldavex.rx.xserver.ddx.java2d;

import com.meldavex.rx.awtboot.DoNotCountReferencesInEqualsHashCode;
import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.WindowSurface;
import com.meldavex.rx.xserver.ddx.javami.models.SampleModelHelper;
import com.meldavex.rx.xserver.ddx.javami.pixmap.SerializedRaster;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.managers.DeserializationPriority;
import com.meldavex.rx.xserver.managers.DeserializationTaskManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All the information necessary to be a backup surface for a window.
 */
public class WindowBackupSurfaceJ2D implements IHasSurface, Serializable {
    /** Actual data. */
    @DoNotCountReferencesInEqualsHashCode
    @Nullable
    protected transient WritableRaster raster;
    /** The surface raster. */
    @OmitFromEqualsAndHashCode
    @Nullable
    protected transient ISurfaceBuffer surfaceBuffer;
    /** The buffered image. */
    @OmitFromEqualsAndHashCode
    @Nullable
    protected transient BufferedImage image;
    /** The graphics. */
    @OmitFromEqualsAndHashCode
    @Nullable
    protected transient Graphics2D graphics2D;
    /**
     * The window and the raster size are the only non-transient state. Everything else is rebuilt
     * from them after deserialization.
     */
    @NotNull
    private final Window dixWindow;
    private final int rasterWidth;
    private final int rasterHeight;

    /**
     * Wrap a raster in a buffered image. This is the base function for all the wraps
     * @param pRaster to wrap
     * @param colorModel for the image interpretation
     * @return wrapper image
     */
    public static BufferedImage wrapRasterInBufferedImage(WritableRaster pRaster, ColorModel colorModel) {
        // The image shares pRaster's data buffer, so drawing through it writes straight into the
        // raster. The BufferedImage constructor throws if the raster does not suit colorModel.
        return new BufferedImage(colorModel, pRaster, colorModel.isAlphaPremultiplied(), null);
    }

    /**
     * Special case of the wrapRasterInBufferedImage, where the raster might not be compatible with the colorModel,
     * so a special, incompatible raster is wrapped instead.
     *
     * @param pRaster    to wrap
     * @param colorModel for the image interpretation
     * @return wrapper image
     */
    public static BufferedImage createTemporaryBufferedImage(WritableRaster pRaster, ColorModel colorModel) {
        BufferedImage result;
        if (colorModel.isCompatibleRaster(pRaster)) {
            result = wrapRasterInBufferedImage(pRaster, colorModel);
        } else {
            // The same DataBuffer is reinterpreted through a sample model that suits colorModel at
            // the same width and height. No pixels are copied, so writes still land in the
            // original raster.
            final SampleModel sampleModel = colorModel.createCompatibleSampleModel(pRaster.getWidth(), pRaster.getHeight());
            final WritableRaster tempRaster = Raster.createWritableRaster(sampleModel, pRaster.getDataBuffer(), null);
            result = new BufferedImage(colorModel, tempRaster, colorModel.isAlphaPremultiplied(), null);
        }
        return result;
    }

    /**
     * Create a raster using the sample model of the visual.
     *
     * @param pVisual to base the sizes off of
     * @param width  of the raster
     * @param height of the raster
     * @return raster
     */
    public static WritableRaster createRasterForSize(Visual pVisual, int width, int height) {
        final SampleModel sampleModel = getSampleModel(pVisual, width, height);
        // A null location puts the raster origin at (0,0), and a new data buffer is allocated.
        return Raster.createWritableRaster(sampleModel, null);

    }

    /**
     * Get a sample model for the visual.
     * @param myVisual for which to create sampl model
     * @param width sample width
     * @param height sample height
     * @return model
     */
    public static SampleModel getSampleModel(Visual myVisual, int width, int height) {
        // The colormapped visual classes store one index per pixel. Every other class splits
        // channels using the visual's bit masks.
        switch (myVisual.getVisualClass()) {
            case StaticGray:
            case StaticColor:
            case GrayScale:
            case PseudoColor:
                return SampleModelHelper.INSTANCE.getIndexedSampleModel(width, height, myVisual.getDepth());
            default: // color models
                return SampleModelHelper.INSTANCE.getDirectSampleModel(width, height, myVisual.getDepth(), myVisual.getSampleModelBitMasks());
        }
    }

    /**
     * Constructor.
     *
     * @param dixWindow the window
     * @param rasterWidth width, not necessarily of the window if partial damage is used
     * @param rasterHeight height, not necessarily of the window if partial damage is used
     */
    public WindowBackupSurfaceJ2D(@NotNull Window dixWindow, int rasterWidth, int rasterHeight) {
        this.dixWindow = dixWindow;
        this.rasterWidth = rasterWidth;
        this.rasterHeight = rasterHeight;

        // The raster must exist before the surface buffer, which wraps its data buffer. The image
        // and graphics are created only on first request.
        createRaster();
        createSurfaceBuffer();
        image = null;
        graphics2D = null;
    }

    /** Internal function to create the raster. */
    protected final void createRaster() {
        raster = createRasterForSize(dixWindow.getVisual(), rasterWidth, rasterHeight);
    }

    /** Internal function to create a raster for the surface buffer. */
    protected final void createSurfaceBuffer() {
        assert raster != null;
        surfaceBuffer = SurfaceBuffer.factory(dixWindow.getDepth(), raster.getWidth(), raster.getHeight(), raster.getDataBuffer());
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

        WindowBackupSurfaceJ2D that = (WindowBackupSurfaceJ2D) obj;

        // Windows are matched by XID rather than by object identity, and raster content is
        // compared by value.
        return rasterHeight == that.rasterHeight && rasterWidth == that.rasterWidth && dixWindow.getXID().equals(that.dixWindow.getXID()) && SerializedRaster.isEqual(raster, that.raster);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        int result = rasterWidth;
        // This uses the same fields as equals, so equal surfaces hash alike.
        result = 31 * result + dixWindow.getXID().hashCode();
        result = 31 * result + rasterHeight;
        result = 31 * result + SerializedRaster.hashCode(raster);
        return result;
    }


    /** {@inheritDoc} */
    @Override
    public void acquireDrawingSurface() {
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    public ISurfaceBuffer getBuffer() {
        assert this.surfaceBuffer != null;
        // The cache is initialised on every hand-out, not only the first.
        this.surfaceBuffer.initCache();
        return this.surfaceBuffer;
    }

    /** {@inheritDoc} */
    @Override
    public Image getImage(ColorModel colorModel) {
        return getBufferedImage(colorModel);
    }

    /** {@inheritDoc} */
    @Override
    public BufferedImage getBufferedImage(ColorModel colorModel) {
        if (image == null) {
            createBufferedImage();
        }
        assert image != null;
        BufferedImage result;
        if (colorModel == null) {
            // This is the original 'native' color model for the image
            result = image;
        } else {
            // A matching colour model reuses the cached image. Any other model gets a new
            // temporary view over the same pixels on every call.
            if (image.getColorModel().equals(colorModel)) {
                result = image;
            } else {
                result = createTemporaryBufferedImage(raster, colorModel);
            }
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public Graphics2D getGraphics2D(ColorModel colorModel) {
        BufferedImage bi = getBufferedImage(colorModel);

        Graphics2D result;
        // Only the cached image gets a cached graphics. A graphics for a temporary image is new on
        // each call, and this class neither keeps nor disposes it.
        if (bi == image) {
            // If it's the same, we can use our cached graphics
            if (graphics2D == null) {
                graphics2D = bi.createGraphics();
            }
            result = graphics2D;
        } else {
            // Otherwise we better create a new graphics
            result = bi.createGraphics();
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void releaseDrawingSurface() {
    }

    /**
     * If the colormap changes, we need to purge all cached data because it may have changed.
     */
    protected void clearCachesForChangedColormap() {
        // This will cause the image to be recreated
        setImage(null);
    }

    /**
     * Creates the buffered image wrapping the raster, replacing any previous one.
     */
    protected void createBufferedImage() {
        // Passing null asks for the window's default colour model.
        setImage(wrapRasterInBufferedImage(raster, WindowSurface.defaultNullColorModel(null, dixWindow)));
    }

    /**
     * Set the image, disposing of any old graphics if necessary.
     * @param newImage  what to replace with
     */
    private void setImage(@Nullable BufferedImage newImage) {
        // The old graphics is bound to the old image, so it is disposed rather than reused.
        if (graphics2D != null) {
            graphics2D.dispose();
            graphics2D = null;
        }
        this.image = newImage;
    }

    /**
     * Since we share surface, we need to read these contents from the stream.
     *
     * @param in stream
     * @throws IOException error
     * @throws ClassNotFoundException error
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        // These reads must mirror writeObject exactly: a boolean first, then the SerializedRaster.
        final boolean imageExists = in.readBoolean();
        final SerializedRaster sr = (SerializedRaster) in.readObject();

        // Clear all the transient fields; they are rebuilt later
        raster = null;
        // Nothing may use these fields until the queued task has rebuilt them.
        surfaceBuffer = null;
        image = null;
        graphics2D = null;

        // This is not something we can do while we're examining the stream
        DeserializationTaskManager.addTask(new DeserializedWindowJ2D(this, imageExists, sr), DeserializationPriority.LOW_DEPENDENCY);
    }

    /**
     * Since we share surface, we need to write these contents to the stream.
     *
     * @param out stream
     * @throws IOException error
     * @see #readObject
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        // Only whether an image existed is recorded. The graphics is never written and is
        // recreated on demand.
        out.writeBoolean(image != null);
        // The raster is tagged with the window XID.
        out.writeObject(new SerializedRaster(dixWindow.getXID(), raster));
    }
}
