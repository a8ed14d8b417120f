/*
 * Immutable record of one framebuffer configuration: a 32-bit-visual flag, an XID and 44 int
 * attributes, all fixed by the constructor. The XID is reachable only through getXID, which
 * satisfies IHasXID; every other value is a public final field read directly. equals and hashCode
 * both cover the ID and every attribute, so two configs match as map keys or list elements only
 * when they agree on all of them. Instances are Serializable, so the XID type must be serializable
 * too for an instance to be written out.
 */
package com.meldavex.rx.xserver.extensions.GLX.structuresdirect;

import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Declared final, so no subclass can add state that equals and hashCode would ignore.
 */
public final class GLXFBConfig implements IHasXID, IResourceObject, Serializable {
    /**
     * Kept apart from the int attributes as a boolean; it is compared directly in equals and seeds
     * hashCode as 1 or 0.
     */
    public final boolean isReservedFor32bitVisual;
    /**
     * Private, unlike the other fields, so outside code reads it only through getXID; it must not
     * be null because equals and hashCode call methods on it.
     */
    @NotNull
    private final XID fbconfigID;
    /**
     * This and every int field below hold exactly what the constructor received: nothing here
     * checks ranges or consistency between fields.
     */
    public final int doubleBufferMode;
    public final int stereoMode;
    /**
     * The per-channel bit counts are stored independently of the masks from redMask onward, so
     * nothing here ties a count to its mask.
     */
    public final int redBits;
    public final int greenBits;
    public final int blueBits;
    public final int alphaBits;
    public final int redMask;
    public final int greenMask;
    public final int blueMask;
    public final int alphaMask;
    public final int rgbBits;
    public final int accumRedBits;
    public final int accumGreenBits;
    public final int accumBlueBits;
    public final int accumAlphaBits;
    public final int depthBits;
    public final int stencilBits;
    public final int numAuxBuffers;
    public final int level;
    public final int visualType;
    public final int visualRating;
    public final int transparentPixel;
    public final int transparentRed;
    public final int transparentGreen;
    public final int transparentBlue;
    public final int transparentAlpha;
    public final int transparentIndex;
    public final int sampleBuffers;
    public final int samples;
    public final int renderType;
    public final int drawableType;
    public final int maxPbufferWidth;
    public final int maxPbufferHeight;
    public final int maxPbufferPixels;
    public final int optimalPbufferWidth;
    public final int optimalPbufferHeight;
    public final int visualSelectGroup;
    public final int swapMethod;
    public final int bindToTextureRgb;
    public final int bindToTextureRgba;
    public final int bindToMipmapTexture;
    public final int bindToTextureTargets;
    public final int yInverted;
    public final int sRGBCapable;

    /**
     * Takes 46 positional arguments in the same order as the field declarations; since 44 of them
     * are adjacent ints, swapping two arguments still compiles, so callers must match this order
     * exactly.
     */
    public GLXFBConfig(boolean isReservedFor32bitVisual,
                       @NotNull XID fbconfigID,
                       int doubleBufferMode,
                       int stereoMode,
                       int redBits,
                       int greenBits,
                       int blueBits,
                       int alphaBits,
                       int redMask,
                       int greenMask,
                       int blueMask,
                       int alphaMask,
                       int rgbBits,
                       int accumRedBits,
                       int accumGreenBits,
                       int accumBlueBits,
                       int accumAlphaBits,
                       int depthBits,
                       int stencilBits,
                       int numAuxBuffers,
                       int level,
                       int visualType,
                       int visualRating,
                       int transparentPixel,
                       int transparentRed,
                       int transparentGreen,
                       int transparentBlue,
                       int transparentAlpha,
                       int transparentIndex,
                       int sampleBuffers,
                       int samples,
                       int renderType,
                       int drawableType,
                       int maxPbufferWidth,
                       int maxPbufferHeight,
                       int maxPbufferPixels,
                       int optimalPbufferWidth,
                       int optimalPbufferHeight,
                       int visualSelectGroup,
                       int swapMethod,
                       int bindToTextureRgb,
                       int bindToTextureRgba,
                       int bindToMipmapTexture,
                       int bindToTextureTargets,
                       int yInverted,
                       int sRGBCapable) {
        // Each assignment copies one argument unchanged, with no normalisation or validation.
        this.isReservedFor32bitVisual = isReservedFor32bitVisual;
        // Callers must pass a non-null XID: the annotation is only a hint, and a null here would
        // later throw NullPointerException in equals or hashCode.
        this.fbconfigID = fbconfigID;
        this.doubleBufferMode = doubleBufferMode;
        this.stereoMode = stereoMode;
        this.redBits = redBits;
        this.greenBits = greenBits;
        this.blueBits = blueBits;
        this.alphaBits = alphaBits;
        this.redMask = redMask;
        this.greenMask = greenMask;
        this.blueMask = blueMask;
        this.alphaMask = alphaMask;
        this.rgbBits = rgbBits;
        this.accumRedBits = accumRedBits;
        this.accumGreenBits = accumGreenBits;
        this.accumBlueBits = accumBlueBits;
        this.accumAlphaBits = accumAlphaBits;
        this.depthBits = depthBits;
        this.stencilBits = stencilBits;
        this.numAuxBuffers = numAuxBuffers;
        this.level = level;
        this.visualType = visualType;
        this.visualRating = visualRating;
        this.transparentPixel = transparentPixel;
        this.transparentRed = transparentRed;
        this.transparentGreen = transparentGreen;
        this.transparentBlue = transparentBlue;
        this.transparentAlpha = transparentAlpha;
        this.transparentIndex = transparentIndex;
        this.sampleBuffers = sampleBuffers;
        this.samples = samples;
        this.renderType = renderType;
        this.drawableType = drawableType;
        this.maxPbufferWidth = maxPbufferWidth;
        this.maxPbufferHeight = maxPbufferHeight;
        this.maxPbufferPixels = maxPbufferPixels;
        this.optimalPbufferWidth = optimalPbufferWidth;
        this.optimalPbufferHeight = optimalPbufferHeight;
        this.visualSelectGroup = visualSelectGroup;
        this.swapMethod = swapMethod;
        this.bindToTextureRgb = bindToTextureRgb;
        this.bindToTextureRgba = bindToTextureRgba;
        this.bindToMipmapTexture = bindToMipmapTexture;
        this.bindToTextureTargets = bindToTextureTargets;
        this.yInverted = yInverted;
        this.sRGBCapable = sRGBCapable;
    }

    /**
     * Returns the stored ID object itself, the same reference passed to the constructor.
     */
    @Override
    public XID getXID() {
        return this.fbconfigID;
    }

    /**
     * Two configs are equal only when the boolean, the 44 ints and the IDs all match; two configs
     * sharing an ID but differing in any attribute are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        // Rejects null and objects of any other class before the cast below.
        if(obj == null || getClass() != obj.getClass()) return false;

        GLXFBConfig that = (GLXFBConfig) obj;

        // The int comparisons come first and the ID comparison last, so a mismatch in a plain
        // field short-circuits before XID.equals is called.
        return isReservedFor32bitVisual == that.isReservedFor32bitVisual &&
                doubleBufferMode == that.doubleBufferMode &&
                stereoMode == that.stereoMode &&
                redBits == that.redBits &&
                greenBits == that.greenBits &&
                blueBits == that.blueBits &&
                alphaBits == that.alphaBits &&
                redMask == that.redMask &&
                greenMask == that.greenMask &&
                blueMask == that.blueMask &&
                alphaMask == that.alphaMask &&
                rgbBits == that.rgbBits &&
                accumRedBits == that.accumRedBits &&
                accumGreenBits == that.accumGreenBits &&
                accumBlueBits == that.accumBlueBits &&
                accumAlphaBits == that.accumAlphaBits &&
                depthBits == that.depthBits &&
                stencilBits == that.stencilBits &&
                numAuxBuffers == that.numAuxBuffers &&
                level == that.level &&
                visualType == that.visualType &&
                visualRating == that.visualRating &&
                transparentPixel == that.transparentPixel &&
                transparentRed == that.transparentRed &&
                transparentGreen == that.transparentGreen &&
                transparentBlue == that.transparentBlue &&
                transparentAlpha == that.transparentAlpha &&
                transparentIndex == that.transparentIndex &&
                sampleBuffers == that.sampleBuffers &&
                samples == that.samples &&
                renderType == that.renderType &&
                drawableType == that.drawableType &&
                maxPbufferWidth == that.maxPbufferWidth &&
                maxPbufferHeight == that.maxPbufferHeight &&
                maxPbufferPixels == that.maxPbufferPixels &&
                optimalPbufferWidth == that.optimalPbufferWidth &&
                optimalPbufferHeight == that.optimalPbufferHeight &&
                visualSelectGroup == that.visualSelectGroup &&
                swapMethod == that.swapMethod &&
                bindToTextureRgb == that.bindToTextureRgb &&
                bindToTextureRgba == that.bindToTextureRgba &&
                bindToMipmapTexture == that.bindToMipmapTexture &&
                bindToTextureTargets == that.bindToTextureTargets &&
                yInverted == that.yInverted &&
                sRGBCapable == that.sRGBCapable &&
                fbconfigID.equals(that.fbconfigID);
    }

    /**
     * Folds the same values that equals compares into one int with a multiply-by-31 chain, in
     * field declaration order; int arithmetic wraps on overflow without error.
     */
    @Override
    public int hashCode() {
        // Seeds the chain with 1 for a reserved config and 0 otherwise.
        int result = (isReservedFor32bitVisual ? 1 : 0);
        // Uses fbconfigID.value() rather than the XID's hashCode; for example a non-reserved
        // config with ID value 5 has result 31*0+5 = 5 here, and a doubleBufferMode of 1 makes the
        // next step 31*5+1 = 156.
        result = 31 * result + fbconfigID.value();
        result = 31 * result + doubleBufferMode;
        result = 31 * result + stereoMode;
        // Each following step multiplies the running result by 31 and adds one field, so swapping
        // two of these lines changes the hash even though equals is unaffected.
        result = 31 * result + redBits;
        result = 31 * result + greenBits;
        result = 31 * result + blueBits;
        result = 31 * result + alphaBits;
        result = 31 * result + redMask;
        result = 31 * result + greenMask;
        result = 31 * result + blueMask;
        result = 31 * result + alphaMask;
        result = 31 * result + rgbBits;
        result = 31 * result + accumRedBits;
        result = 31 * result + accumGreenBits;
        result = 31 * result + accumBlueBits;
        result = 31 * result + accumAlphaBits;
        result = 31 * result + depthBits;
        result = 31 * result + stencilBits;
        result = 31 * result + numAuxBuffers;
        result = 31 * result + level;
        result = 31 * result + visualType;
        result = 31 * result + visualRating;
        result = 31 * result + transparentPixel;
        result = 31 * result + transparentRed;
        result = 31 * result + transparentGreen;
        result = 31 * result + transparentBlue;
        result = 31 * result + transparentAlpha;
        result = 31 * result + transparentIndex;
        result = 31 * result + sampleBuffers;
        result = 31 * result + samples;
        result = 31 * result + renderType;
        result = 31 * result + drawableType;
        result = 31 * result + maxPbufferWidth;
        result = 31 * result + maxPbufferHeight;
        result = 31 * result + maxPbufferPixels;
        result = 31 * result + optimalPbufferWidth;
        result = 31 * result + optimalPbufferHeight;
        result = 31 * result + visualSelectGroup;
        result = 31 * result + swapMethod;
        result = 31 * result + bindToTextureRgb;
        result = 31 * result + bindToTextureRgba;
        result = 31 * result + bindToMipmapTexture;
        result = 31 * result + bindToTextureTargets;
        result = 31 * result + yInverted;
        result = 31 * result + sRGBCapable;
        // Two configs differing only in the boolean, for example, start from different seeds, and
        // that difference is carried through 45 further multiplications by 31 with wrap-around.
        return result;
    }
}
