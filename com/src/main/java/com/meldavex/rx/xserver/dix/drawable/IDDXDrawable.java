package com.meldavex.rx.xserver.dix.drawable;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.includeinferiors.ICalcIncludeInferiorsRegion;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.ISurfaceCombiner;
import com.meldavex.rx.xserver.dix.damage.IOpsDamageTracker;
import com.meldavex.rx.xserver.dix.gc.IDrawContext;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLXDirtySurfaceChecker;

import java.awt.Point;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Surface-side half of a drawable; getDrawable returns the drawable it serves, never null.
 */
public interface IDDXDrawable extends IHasSurface, Serializable {

    @NotNull
    IDrawable getDrawable();


    /**
     * Copy requested pixels from this drawable's backing surface into the provided image buffer.
     *
     * @param sx        x coordinate to start from
     * @param sy        y coordinate to start from
     * @param w         number of columns to copy
     * @param h         number of rows to copy
     * @param format
     * @param planeMask
     * @param imageBuffer
     * @param order     pixel order in buffer
     */
   void ddxGetImage(int sx,
                    int sy,
                    int w,
                    int h,
                    Imaging format,
                    int planeMask,
                    ImageBuffer imageBuffer,
                    int order);

    boolean isDrawTracking();

    boolean isStartDrawTracking();

    /**
     * May return null; the Nullable annotation allows it.
     */
    @Nullable
    Region stopDrawTracking();

    /**
     * Each convert method takes a drawable-space value and returns the matching surface-space
     * value.
     */
    Region convertRegionToSurface (Region region);

    Box convertBoxToSurface (Box box);

    XRectangle convertRectToSurface (XRectangle rect);

    Point convertPointToSurface (Point point);

    /**
     * Coordinates and sizes are shorts, matching the short x and y of IDrawable.
     */
    void dirtyArea( short x,  short y, final short width, final short height);

    void dirtyBox(Box box);

    void dirtyRectangle(XRectangle rect);

    void dirtyRegion(Region region);

    /**
     * Null is accepted here.
     */
    void setGlxDirtySurfaceChecker(@Nullable IGLXDirtySurfaceChecker checker);

    void runGlxDirtySurfaceChecker();


    /**
     * The damage tracker depends on the draw context passed in.
     */
    IOpsDamageTracker getOpsDamageTracker(IDrawContext op);

    /**
     * Creates a surface combiner between this drawable's backing surface and another drawable's surface.
     * The surfaces and the associated logic to composite one onto another is based both upon both drawables's
     * distances form the top level drawable being rendered, and their relationships to one another.
     *
     * @param subWindowMode - dictates whether inferiors should be included or clipped when rendering.
     * @param includeInferiorsCalc - will be used to determine the sections of overlapping drawables to be clipped based upon subWindowMode.
     * @return the surface combiner that that can blend the two drawable's surfaces.
     */
    ISurfaceCombiner getCombinerForSource(@NotNull final SubwindowMode subWindowMode, @NotNull ICalcIncludeInferiorsRegion includeInferiorsCalc);
}
