package com.meldavex.rx.xserver.ddx.java2d;

import com.meldavex.rx.xserver.ddx.javami.IWindowSurfaceFactory;
import com.meldavex.rx.xserver.ddx.javami.WindowContent;
import com.meldavex.rx.xserver.ddx.javami.WindowSurface;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The object that holds the content for a window, as bits.
 */
public class WindowContentUnique extends WindowContent {
    /** Window used to get defaults. */
    private final @NotNull Window dixWindow;
    /** Where this raster fits on the window. */
    protected final @NotNull Point rasterOrigin;

    /**
     * Copy constructor.
     *
     * @param previous to copy
     */
    public WindowContentUnique(@NotNull WindowContentUnique previous) {
        // Copies share the same window and the same Point instance, so mutating one origin changes
        // the other.
        super(previous);
        dixWindow = previous.dixWindow;
        rasterOrigin = previous.rasterOrigin;
    }

    /**
     * Constructor.
     *
     * @param backupSurfaceFactory  for isolating back-end and front-end
     * @param window   to copy from
     * @param origin   of the raster within the window
     * @param width    of the raster
     * @param height   of the raster
     */
    public WindowContentUnique(IWindowSurfaceFactory backupSurfaceFactory, @NotNull Window window, @NotNull Point origin, int width, int height) {
        super(
                backupSurfaceFactory,
                window.getXID(),
                window.getScreen().getDeviceIndex(),
                width,
                height);

        dixWindow = window;
        rasterOrigin = origin;
    }

    /** Drop cached data of the backup surface after a colormap change. */
    void clearCachesForChangedColormap() {
        // Without data there is nothing cached to drop. The cast assumes that every surface here
        // was built by WindowSurfaceFactoryJ2D, and throws ClassCastException otherwise.
        if (hasData()) {
            assert windowSurface != null;
            ((WindowBackupSurfaceJ2D) windowSurface).clearCachesForChangedColormap();
        }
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

        if (!super.equals(obj)) {
            return false;
        }

        WindowContentUnique that = (WindowContentUnique) obj;

        // The window is compared by XID, matching hashCode below.
        return rasterOrigin.equals(that.rasterOrigin) && dixWindow.getXID().equals(that.dixWindow.getXID());
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + rasterOrigin.hashCode();
        result = 31 * result + dixWindow.getXID().hashCode();
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public Image getImage(@Nullable ColorModel colorModel) {
        // A null colour model is replaced by the window's default before delegating. The other
        // getters do the same, so all three agree on the model used.
        return super.getImage(givenElseDefaultColorModel(colorModel));
    }

    /** {@inheritDoc} */
    @Override
    public BufferedImage getBufferedImage(ColorModel colorModel) {
        return super.getBufferedImage(givenElseDefaultColorModel(colorModel));
    }

    /** {@inheritDoc} */
    @Override
    public Graphics2D getGraphics2D(@Nullable ColorModel colorModel) {
        return super.getGraphics2D(givenElseDefaultColorModel(colorModel));
    }

    /**
     * If models is given, then is is returned. If not, a model is created based off the desktop and the visual.
     *
     * @param givenColorModel  model given externally
     * @return the given or a new one
     */
    @Nullable
    private ColorModel givenElseDefaultColorModel(ColorModel givenColorModel) {
        return WindowSurface.defaultNullColorModel(givenColorModel, dixWindow);
    }

    /**
     * @return where this raster fits on the window
     */
    public Point getOrigin() {
        return rasterOrigin;
    }

    /**
     * Remove a region from the drawn area.
     * @param region no longer drawn
     */
    public void lostDrawnArea(Region region) {
        // Only the drawn-area bookkeeping changes; the pixels in the raster are left as they are.
        drawnArea.subtract(region);
    }
}
