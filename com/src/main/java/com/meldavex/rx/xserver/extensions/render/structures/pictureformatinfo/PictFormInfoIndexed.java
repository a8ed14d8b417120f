/*
 * Describes a picture format whose pixels index a colormap: it keeps the colormap and the
 * index-to-value table, and builds its layout from depth alone. Color models are not stored here
 * but fetched from the colormap's screen manager on each call.
 */
package com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawINDEXVALUE;
import com.meldavex.rx.xserver.ddx.javami.models.ColorModelManager;
import com.meldavex.rx.xserver.ddx.javami.models.SampleModelHelper;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.visual.PixelSpec;
import com.meldavex.rx.xserver.extensions.render.structures.PictFormatID;
import com.meldavex.rx.xserver.extensions.render.structures.PictType;

import java.awt.image.ColorModel;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PictFormInfoIndexed extends PictFormInfoBase {
    @NotNull
    private final Colormap colormap;
    private final RawINDEXVALUE[] pixelMap;

    public PictFormInfoIndexed(
            PictFormatID id,
            int depth,
            @NotNull Colormap colormap,
            RawINDEXVALUE[] pixelMap
    ) {
        super(id, PixelSpec.factory(depth));
        this.colormap = colormap;
        // The array is stored as passed, so later changes by the caller show through
        // getColormapPixels and equality.
        this.pixelMap = pixelMap;
    }

    @Override
    @NotNull
    public Colormap getColormap() {
        return colormap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        PictFormInfoIndexed that = (PictFormInfoIndexed) o;

        // Besides the base fields, compares the colormap and the pixel table element by element,
        // so two formats with equal tables in different array instances are equal.
        return colormap.equals(that.colormap)
                && Arrays.equals(pixelMap, that.pixelMap);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + colormap.hashCode();
        result = 31 * result + Arrays.hashCode(pixelMap);
        return result;
    }

    @Override
    @NotNull
    public PictType getType() {
        return PictType.Indexed;
    }

    @Override
    public RawINDEXVALUE[] getColormapPixels() {
        return pixelMap;
    }

    @Override
    @Nullable
    public ColorModel getColorModel(boolean forceNonMultipliedAlpha) {
        // forceNonMultipliedAlpha is ignored; the screen's colormap manager must be a
        // ColorModelManager or the cast throws ClassCastException.
        final ColorModelManager mgr = (ColorModelManager) colormap.getScreen().getColormapManager();
        final ColorModel result = mgr.getColorModel(colormap);
        // A missing model is raised as an error rather than returned, so callers never get null
        // here despite the annotation.
        if (result == null) {
            throw new IllegalStateException("It is expected that the required ColorModel could be loaded, but it could not");
        }
        return result;
    }

    @Override
    public boolean isCompatibleWithVisual(@NotNull Visual visual) {
        // Matches any indexed visual class of the same depth; the colormap is not checked.
        return visual.getVisualClass().isIndexed() && visual.getDepth() == getDepth();
    }

    @Override
    protected void buildSampleModel(int width, int height) {
        sampleModel = SampleModelHelper.INSTANCE.getIndexedSampleModel(width, height, getDepth());
    }

}
