/*
 * Shared base for picture format descriptions: it holds a format id and a pixel layout, derives
 * the format kind from the layout once at construction, and answers depth, type flags and the wire
 * encoding from them. Subclasses supply the type, colormap, color model and the sample model
 * build, while the base caches that sample model in a transient field filled on first request.
 * Static helpers compare two formats, using only the indexed flag when the first is indexed and
 * the pixel layouts otherwise.
 */
package com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCHANNELMASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawDIRECTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMINFO;
import com.meldavex.rx.xserver.dix.visual.PixelChannel;
import com.meldavex.rx.xserver.dix.visual.PixelSpec;
import com.meldavex.rx.xserver.extensions.render.structures.PictFormatID;

import java.awt.image.SampleModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PictFormInfoBase implements IPictFormInfo {
    /**
     * Argument order matters: only formatA's indexed flag picks the branch, so (direct, indexed)
     * compares layouts while (indexed, direct) returns false.
     */
    public static boolean isColorCompatible(@NotNull IPictFormInfo formatA, @NotNull IPictFormInfo formatB) {
        return formatA.isIndexed()
                ? formatB.isIndexed()
                : formatA.getDirectFormat().isColorCompatible(formatB.getDirectFormat());
    }

    /**
     * Same branching as isColorCompatible, but delegates to PixelSpec.isCompatible when formatA is
     * direct.
     */
    public static boolean isCompatible(@NotNull IPictFormInfo formatA, @NotNull IPictFormInfo formatB) {
        return formatA.isIndexed()
                ? formatB.isIndexed()
                : formatA.getDirectFormat().isCompatible(formatB.getDirectFormat());
    }

    public static boolean isNotCompatible(@NotNull IPictFormInfo formatA, @NotNull IPictFormInfo formatB) {
        return !isCompatible(formatA, formatB);
    }

    // an alpha-only format of depth 1 is treated as a bitmap format
    public static boolean isBitmap(@NotNull IPictFormInfo format) {
        return format.isAlphaOnly() && format.getDepth() == 1;
    }

    @NotNull private final PictFormatID id;
    @NotNull protected final PixelSpec pixelSpec;
    @NotNull private final PictFormat pictFormat;
    @OmitFromEqualsAndHashCode protected transient SampleModel sampleModel;

    public PictFormInfoBase(@NotNull PictFormatID id, @NotNull PixelSpec pixelSpec) {
        this.id = id;
        this.pixelSpec = pixelSpec;
        // Computed once here, so pictFormat always matches the pixelSpec given at construction.
        this.pictFormat = PictFormat.getPictFormat(pixelSpec);
    }

    @Override
    public final int getDepth() {
        return pixelSpec.getDepth();
    }

    @Override
    public PictFormat getFormat() {
        return pictFormat;
    }

    @Override
    @NotNull
    public final PixelSpec getDirectFormat() {
        return pixelSpec;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PictFormInfoBase that = (PictFormInfoBase) o;

        // Equality covers id, format kind and layout; the cached sample model is left out, and the
        // exact class match keeps a direct and an indexed format unequal.
        return id.equals(that.id)
                && pictFormat == that.pictFormat
                && pixelSpec.equals(that.pixelSpec);
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + pixelSpec.hashCode();
        result = 31 * result + pictFormat.hashCode();
        return result;
    }

    @Override
    public final PictFormatID getID() {
        return id;
    }

    @Override
    @NotNull
    public final RawPICTFORMINFO asRaw() {
        // The type is sent as the PictType ordinal, so the enum's declaration order must match the
        // protocol's type codes.
        return new RawPICTFORMINFO(
                new RawPICTFORMAT(id.value()),
                (short)getType().ordinal(),
                (short) getDepth(),
                getRawDirectFormat(),
                // encode missing colormap as 0-id
                new RawCOLORMAP(getColormap() == null ? 0 : getColormap().getXID().value())
        );
    }

    @NotNull
    private RawDIRECTFORMAT getRawDirectFormat() {
        // Each channel is sent as its shift and bit count, in red, green, blue, alpha order.
        return new RawDIRECTFORMAT(
                asRawChannel(pixelSpec.getRed()),
                asRawChannel(pixelSpec.getGreen()),
                asRawChannel(pixelSpec.getBlue()),
                asRawChannel(pixelSpec.getAlpha())
        );
    }

    @NotNull
    private static RawCHANNELMASK asRawChannel(@NotNull PixelChannel pixelChannel) {
        return new RawCHANNELMASK(
                pixelChannel.getShift(),
                pixelChannel.getBits()
        );
    }

    @Override
    public void delete() {
        // nothing to do
    }

    @Override
    public SampleModel getSampleModel(int width, int height) {
        // The transient cache is null after construction and after deserialization;
        // buildSampleModel must assign sampleModel or null is returned.
        if (sampleModel == null) {
            buildSampleModel(width, height);
        }
        return sampleModel;
    }

    protected abstract void buildSampleModel(int width, int height);

    @Override
    public final boolean isDirect() {
        return pixelSpec.isDirect();
    }

    @Override
    public final boolean isIndexed() {
        return pixelSpec.isIndexed();
    }

    @Override
    public final boolean isAlphaPresent() {
        return pixelSpec.isAlpha();
    }

    @Override
    public final boolean isAlphaOnly() {
        return pixelSpec.isAlphaOnly();
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", pictFormat.toString(), pixelSpec.toString());
    }
}
