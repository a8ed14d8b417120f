/*
 * Describes a picture format whose pixels carry their channels directly, with no colormap. Its
 * color model is built on demand and cached in a transient field, rebuilt when the requested
 * premultiplication changes and cleared on deserialization. The sample model comes from the
 * layout's channel masks via the shared helper.
 */
package com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo;

import com.meldavex.rx.awtboot.AlphaOnlyColorModel;
import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.awtboot.XTrueColorModel;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawINDEXVALUE;
import com.meldavex.rx.xserver.ddx.javami.models.DataBufferHelperAdapter;
import com.meldavex.rx.xserver.ddx.javami.models.SampleModelHelper;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.structures.MaskAdapter;
import com.meldavex.rx.xserver.dix.visual.PixelSpec;
import com.meldavex.rx.xserver.extensions.render.structures.PictFormatID;
import com.meldavex.rx.xserver.extensions.render.structures.PictType;

import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PictFormInfoDirect extends PictFormInfoBase {
    @OmitFromEqualsAndHashCode
    @Nullable
    private transient ColorModel colorModel = null;

    public PictFormInfoDirect(PictFormatID id, @NotNull PixelSpec directFormat) {
        super(id, directFormat);
    }

    @Override
    @Nullable
    public ColorModel getColorModel(boolean forceNonMultipliedAlpha) {
        // colormaps are not used
        final boolean premultipliedAlpha = pixelSpec.isAlpha() && !forceNonMultipliedAlpha;
        // The cache is reused only if its premultiplied flag matches. Example: a layout with alpha
        // asked with forceNonMultipliedAlpha false wants premultiplied true; a later call with
        // true wants false, so the model is rebuilt. Without alpha the wanted flag is always
        // false.
        if (colorModel == null || colorModel.isAlphaPremultiplied() != premultipliedAlpha) {
            // Depths below 8 get an alpha-only model; depths of 8 and above get a true-color model
            // built from the four channel masks.
            if (getDepth() < 8) {
                colorModel = new AlphaOnlyColorModel(getDepth(), premultipliedAlpha, MaskAdapter.INSTANCE);
            } else {
                colorModel = new XTrueColorModel(
                        getDepth(),
                        pixelSpec.getRedMask(),
                        pixelSpec.getGreenMask(),
                        pixelSpec.getBlueMask(),
                        pixelSpec.getAlphaMask(),
                        premultipliedAlpha,
                        SampleModelHelper.INSTANCE,
                        DataBufferHelperAdapter.INSTANCE
                );
            }
        }
        return colorModel;
    }

    @Override
    public boolean isCompatibleWithVisual(@NotNull Visual visual) {
        // Needs both a direct visual class and a visual that reports this layout as compatible.
        return visual.getVisualClass().isDirect() && visual.isCompatibleWith(pixelSpec);
    }

    @Override
    public boolean equals(Object o) {
        // Adds nothing to the base comparison; the cached color model stays out of equality and
        // hash.
        return this == o || o != null && getClass() == o.getClass() &&
                super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // colorModel is rebuilt lazily by getColorModel
        colorModel = null;
    }

    @Override
    @NotNull
    public PictType getType() {
        return PictType.Direct;
    }

    @Override
    @Nullable
    public Colormap getColormap() {
        return null;
    }

    @Override
    @NotNull
    public RawINDEXVALUE[] getColormapPixels() {
        // Callers must check isIndexed or getType before asking for colormap pixels; direct
        // formats always throw here.
        throw new IllegalStateException("Colormap pixels should not be accessed for Direct picture formats");
    }

    @Override
    protected void buildSampleModel(int width, int height) {
        sampleModel = SampleModelHelper.INSTANCE.getDirectSampleModel(width, height, getDepth(), pixelSpec.getSampleModelBitMasks());
    }
}
