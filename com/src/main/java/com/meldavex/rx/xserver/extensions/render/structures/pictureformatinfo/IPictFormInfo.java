package com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawINDEXVALUE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMINFO;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.visual.PixelSpec;
import com.meldavex.rx.xserver.extensions.render.structures.PictFormatID;
import com.meldavex.rx.xserver.extensions.render.structures.PictType;

import java.awt.image.ColorModel;
import java.awt.image.SampleModel;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Render picture format, either direct (channel masks) or indexed (colormap plus pixel list).
 */
public interface IPictFormInfo extends IResourceObject, Serializable {
    PictFormatID getID();
    @NotNull
    PictType getType();
    PictFormat getFormat();
    int getDepth();
    boolean isIndexed();
    boolean isDirect();
    @NotNull
    PixelSpec getDirectFormat();
    @Nullable
    Colormap getColormap();
    /**
     * Direct implementations throw instead of returning, so check isIndexed() first.
     */
    RawINDEXVALUE[] getColormapPixels();
    @NotNull
    RawPICTFORMINFO asRaw();
    void delete();
    /**
     * The flag only matters for direct formats that have alpha. Indexed formats ignore it.
     */
    @Nullable
    ColorModel getColorModel(boolean forceNonMultipliedAlpha);
    /**
     * In PictFormInfoBase the model is cached from the first call, so later sizes are ignored.
     */
    SampleModel getSampleModel(int width, int height);
    /**
     * Alpha channel is just some part of pixel and does not define what pixel represents.
     */
    boolean isAlphaPresent();
    /**
     * Test if pixel represents alpha channel only
     * @return true if pixel consists of alpha channel only
     */
    boolean isAlphaOnly();

    boolean isCompatibleWithVisual(Visual visual);
}
