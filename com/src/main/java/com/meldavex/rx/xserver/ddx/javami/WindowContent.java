package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pixel content of one drawable, keyed by its XID. The backing surface is built only on first use,
 * and the drawn area is tracked apart from it.
 */
@SuppressWarnings({"RefusedBequest", "NonFinalFieldReferencedInHashCode", "NonFinalFieldReferenceInEquals"})
public class WindowContent implements IHasXID, IHasSurface, Serializable {

    // The width of the pixmap I'm drawing to.
    protected final int rasterWidth;
    protected final int rasterHeight;

    /**
     * The area that has been drawn into this content.
     */
    @NotNull
    protected RegionWriter drawnArea;

    /**
     * If we need an image buffer, reach for this factory for it.
     */
    @NotNull
    protected final IWindowSurfaceFactory backupSurfaceFactory;

    /**
     * The backing surface of this window, built lazily from the factory.
     */
    @Nullable
    protected IHasSurface windowSurface;

    /**
     * The XID of the drawable I am attached to.
     */
    @NotNull
    protected final XID surfaceID;

	/**
	 * Used to display on specific graphic devices
	 */
	private final int graphicsDeviceNumber;

	// Copies size, device, factory and surface from the given content but starts an empty drawn
	// area, so hasDrawableData(true) is false until something is added.
	public WindowContent(@NotNull WindowContent pixmap) {
		surfaceID = pixmap.surfaceID;
		graphicsDeviceNumber = pixmap.graphicsDeviceNumber;
		rasterWidth = pixmap.rasterWidth;
		rasterHeight = pixmap.rasterHeight;
		backupSurfaceFactory = pixmap.backupSurfaceFactory;
		// The surface is shared with the previous content.
		windowSurface = pixmap.windowSurface;

		resetDrawnArea();
	}

	public WindowContent(@NotNull IWindowSurfaceFactory backupSurfaceFactory,
						 @NotNull XID xid,
						 int graphicsDeviceNumber,
						 int width,
						 int height) {
		this.surfaceID = xid;
		this.graphicsDeviceNumber = graphicsDeviceNumber;

		this.rasterWidth = width;
		this.rasterHeight = height;

		this.backupSurfaceFactory = backupSurfaceFactory;

		windowSurface = null;

		resetDrawnArea();
	}

	@NotNull
	public Region getDrawnArea() {
        @SuppressWarnings("ConstantConditions")
        @NotNull final RegionWriter tmp = drawnArea;
		return tmp;
	}

	public void resetDrawnArea() {
		drawnArea = RegionFactory.getInstance().createRegionWriter();
	}


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WindowContent that = (WindowContent) o;

        // Surfaces match when both are null or equal. The drawn area and a lazily built surface
        // both count, so equality and hash change after drawing or first surface use.
        return graphicsDeviceNumber == that.graphicsDeviceNumber && rasterHeight == that.rasterHeight && rasterWidth == that.rasterWidth && backupSurfaceFactory.equals(that.backupSurfaceFactory) && drawnArea.equals(that.drawnArea) && surfaceID.equals(that.surfaceID) && !(windowSurface != null ? !windowSurface.equals(that.windowSurface) : that.windowSurface != null);
    }

    @Override
	public int hashCode() {
		int result;
		result = rasterWidth;
		result = 31 * result + rasterHeight;
		result = 31 * result + drawnArea.hashCode();
		result = 31 * result + backupSurfaceFactory.hashCode();
		result = 31 * result + (windowSurface != null ? windowSurface.hashCode() : 0);
		result = 31 * result + surfaceID.hashCode();
		result = 31 * result + graphicsDeviceNumber;
		return result;
	}

    private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    // No-op: buffer access goes through the lazily built surface instead, though callers still
    // pair this with releaseDrawingSurface.
    @Override
    public void acquireDrawingSurface() {
    }

    @Override
    @NotNull
    public ISurfaceBuffer getBuffer() {
        // Each of these getters builds the surface on first call, after which hasData() is true.
        return getOrMakeBackupSurface().getBuffer();
    }

    @Override
    public Image getImage(@Nullable ColorModel modelToUse) {
        return getOrMakeBackupSurface().getImage(modelToUse);
    }

    @Override
    public BufferedImage getBufferedImage(ColorModel modelToUse) {
        return getOrMakeBackupSurface().getBufferedImage(modelToUse);
    }

    @Override
    public Graphics2D getGraphics2D(ColorModel modelToUse) {
        return getOrMakeBackupSurface().getGraphics2D(modelToUse);
    }

    @Override
    public void releaseDrawingSurface() {
    }

    /**
     * Called when this surface needs to be used for something.
     *
     * @return the backup surface, built on first use.
     */
    @NotNull
    public final IHasSurface getOrMakeBackupSurface() {
        if(windowSurface == null) {
			// Built once at the raster size; later calls return the same surface, including one
			// taken over from a copied content.
			windowSurface = backupSurfaceFactory.buildWindowSurface(rasterWidth, rasterHeight);
		}

		//noinspection ConstantConditions
		return windowSurface;
	}

	/**
	 * @return the width of this window.
	 */
	public int getWidth() {
		return rasterWidth;
	}

	/**
	 * @return the height of this window.
	 */
	public int getHeight() {
		return rasterHeight;
	}

	// Requires that coordinates are already absolute.
	public void addDrawnArea(Region newlyCovered) {
		// Merges into the existing drawn area rather than replacing it.
		drawnArea.union(newlyCovered);
	}

	@NotNull
	public Box getExtentsBox() {
		// Starts at the origin and covers the whole raster, e.g. 640x480 gives (0,0,640,480).
		return new Box(0,0,rasterWidth,rasterHeight);
	}


	/**
	 * Standard getter
	 *
	 * @return boolean
	 */
	public boolean hasData() {
		// True once a surface exists, built or shared, whether or not anything was drawn.
		return windowSurface != null;
	}

	/**
	 * @return true when a surface exists and, if the drawn area is to be considered, something has been drawn.
	 */
	public boolean hasDrawableData(boolean considerDrawnAreaIfApplicable) {
		// Passing false skips the drawn-area check.
		return hasData() && (!considerDrawnAreaIfApplicable || drawnArea.isNotEmpty());
	}

	@Override
	public XID getXID() {
		return surfaceID;
	}
}
