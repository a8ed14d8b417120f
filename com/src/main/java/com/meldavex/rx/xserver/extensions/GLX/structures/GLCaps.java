/*
 * Immutable, serializable record of one configuration's OpenGL capabilities, filled once through a
 * 35-argument constructor (which GLCapsBuilder.build() calls) and then only read. A few queries
 * derive values from several fields: isRgb treats either rgba or rgbaFloat as an RGB mode, and
 * getBufferSize uses that test to choose between the summed channel bits and cColorBits. equals
 * and hashCode both cover all 35 fields, so two instances match only when every value matches.
 * toString renders the surface flags, mode, buffer sizes and caveat as a single line.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures;

import java.io.Serializable;

/**
 * Model of OpenGL capabilities
 */
public class GLCaps implements Serializable {

    /**
     * Returned by nativeId(); it is also the first value printed by toString and the seed of
     * hashCode.
     */
    private final int nativeId;
    //Basic info
    private final int visualType;
    /**
     * Only reported by getBufferSize when neither rgba nor rgbaFloat is set; in RGB mode the four
     * channel sizes are used instead.
     */
    private final int cColorBits;
    private final boolean rgba;

    /**
     * Counts as an RGB mode in isRgb on its own, even when rgba is false.
     */
    private final boolean rgbaFloat;
    private final boolean sRGB;
    //Plane associated with this visual
    private final int plane;
    private final int auxBuffers;

    //Type of surface, supported by this configuration
    private final boolean forWindow;
    private final boolean forPixmap;
    private final boolean forPbuffer;

    //Transparent properties of channels
    private final boolean hasTransparency;
    private final int transparentRed;
    private final int transparentGreen;
    private final int transparentBlue;
    private final int transparentAlpha;

    //Properties of buffers
    private final int maxPbufferWidth;
    private final int maxPbufferHeight;
    private final int maxPbufferSize;
    private final int transparentIndex;


    /**
     * Printed as DB when true and SB when false in toString.
     */
    private final boolean doubleBuffered;
    private final boolean stereo;
    private final int depthBits;
    //Stencil buffer bits
    private final int stencilBits;

    //Channel bits
    private final int redBits;
    private final int greenBits;
    private final int blueBits;
    private final int alphaBits;

    //Channel bits for accumulation buffer
    private final int accumRedBits;
    private final int accumGreenBits;
    private final int accumBlueBits;
    private final int accumAlphaBits;

    //Whether the renderer is slow or nonconformant
    private final int caveat;
    private final boolean sampleBuffers;
    //Number of samples per pixel
    private final int numSamples;

    /**
     * Stores every argument as given, with no range checks. Many neighbouring parameters share a
     * type, so callers must keep this exact positional order; a swapped pair would still compile
     * and silently mix up fields.
     */
    public GLCaps(
            int nativeId,
            int visualType,
            int cColorBits,
            boolean rgba,
            boolean rgbaFloat,
            boolean sRGB,
            int plane,
            int auxBuffers,
            boolean forWindow,
            boolean forPixmap,
            boolean forPbuffer,
            boolean hasTransparency,
            int transparentRed,
            int transparentGreen,
            int transparentBlue,
            int transparentAlpha,
            int maxPbufferWidth,
            int maxPbufferHeight,
            int maxPbufferSize,
            int transparentIndex,
            boolean doubleBuffered,
            boolean stereo,
            int depthBits,
            int stencilBits,
            int redBits,
            int greenBits,
            int blueBits,
            int alphaBits,
            int accumRedBits,
            int accumGreenBits,
            int accumBlueBits,
            int accumAlphaBits,
            int caveat,
            boolean sampleBuffers,
            int numSamples) {
        this.nativeId = nativeId;
        this.visualType = visualType;
        this.cColorBits = cColorBits;
        this.rgba = rgba;
        this.rgbaFloat = rgbaFloat;
        this.sRGB = sRGB;
        this.plane = plane;
        this.auxBuffers = auxBuffers;
        this.forWindow = forWindow;
        this.forPixmap = forPixmap;
        this.forPbuffer = forPbuffer;
        this.hasTransparency = hasTransparency;
        this.transparentRed = transparentRed;
        this.transparentGreen = transparentGreen;
        this.transparentBlue = transparentBlue;
        this.transparentAlpha = transparentAlpha;
        this.maxPbufferWidth = maxPbufferWidth;
        this.maxPbufferHeight = maxPbufferHeight;
        this.maxPbufferSize = maxPbufferSize;
        this.transparentIndex = transparentIndex;
        this.doubleBuffered = doubleBuffered;
        this.stereo = stereo;
        this.depthBits = depthBits;
        this.stencilBits = stencilBits;
        this.redBits = redBits;
        this.greenBits = greenBits;
        this.blueBits = blueBits;
        this.alphaBits = alphaBits;
        this.accumRedBits = accumRedBits;
        this.accumGreenBits = accumGreenBits;
        this.accumBlueBits = accumBlueBits;
        this.accumAlphaBits = accumAlphaBits;
        this.caveat = caveat;
        this.sampleBuffers = sampleBuffers;
        this.numSamples = numSamples;
    }

    /**
     * @return native id of this configuration
     */
    public int nativeId() {
        return nativeId;
    }

    public int getVisualType() {
        return visualType;
    }

    /**
     * Returns the raw stored value whatever the mode; callers wanting the effective size should
     * use getBufferSize.
     */
    public int getcColorBits() {
        return cColorBits;
    }

    public int getAuxBuffers() {
        return auxBuffers;
    }

    /**
     * In RGB mode the four channel sizes are summed: red 8, green 8, blue 8 and alpha 0 gives 24.
     * Otherwise cColorBits is returned unchanged (for example 8), and any channel bits are
     * ignored.
     */
    public int getBufferSize() {
        return isRgb() ? redBits + greenBits + blueBits + alphaBits : cColorBits;
    }

    public boolean isForWindow() {
        return forWindow;
    }

    public boolean isForPbuffer() {
        return forPbuffer;
    }

    public boolean isForPixmap() {
        return forPixmap;
    }

    public boolean hasTransparency() {
        return hasTransparency;
    }

    public boolean isRgba() {
        return rgba;
    }

    public int getTransparentIndex() {
        return transparentIndex;
    }

    public int getMaxPbufferSize() {
        return maxPbufferSize;
    }

    public int getMaxPbufferHeight() {
        return maxPbufferHeight;
    }

    public int getMaxPbufferWidth() {
        return maxPbufferWidth;
    }

    public int getCaveat() {
        return caveat;
    }

    public boolean isRgbaFloat() {
        return rgbaFloat;
    }

    /**
     * True for either integer or float RGBA. getBufferSize and toString both depend on it, and
     * toString prints CI when it is false.
     */
    public boolean isRgb() {
        return rgba || rgbaFloat;
    }

    public int getTransparentRed() {
        return transparentRed;
    }

    public int getTransparentGreen() {
        return transparentGreen;
    }

    public int getTransparentBlue() {
        return transparentBlue;
    }

    public int getTransparentAlpha() {
        return transparentAlpha;
    }

    public boolean isDoubleBuffered() {
        return doubleBuffered;
    }

    /**
     * Printed as STEREO when true and MONO when false in toString.
     */
    public boolean getStereo() {
        return stereo;
    }

    public int getDepthBits() {
        return depthBits;
    }

    public int getStencilBits() {
        return stencilBits;
    }

    public int getRedBits() {
        return redBits;
    }

    public int getGreenBits() {
        return greenBits;
    }

    public int getBlueBits() {
        return blueBits;
    }

    public int getAlphaBits() {
        return alphaBits;
    }

    public int getAccumRedBits() {
        return accumRedBits;
    }

    public int getAccumGreenBits() {
        return accumGreenBits;
    }

    public int getAccumBlueBits() {
        return accumBlueBits;
    }

    public int getAccumAlphaBits() {
        return accumAlphaBits;
    }

    public boolean getSampleBuffers() {
        return sampleBuffers;
    }

    public int getNumSamples() {
        return numSamples;
    }

    public boolean issRGB() {
        return sRGB;
    }

    /**
     * The exact-class check means an instance of a subclass never equals a plain GLCaps. After it,
     * all 35 fields are compared, which is the same set that hashCode folds in.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GLCaps glCaps = (GLCaps) o;

        return accumAlphaBits == glCaps.accumAlphaBits &&
               accumBlueBits == glCaps.accumBlueBits &&
               accumGreenBits == glCaps.accumGreenBits &&
               accumRedBits == glCaps.accumRedBits &&
               alphaBits == glCaps.alphaBits &&
               auxBuffers == glCaps.auxBuffers &&
               blueBits == glCaps.blueBits &&
               cColorBits == glCaps.cColorBits &&
               caveat == glCaps.caveat &&
               depthBits == glCaps.depthBits &&
               doubleBuffered == glCaps.doubleBuffered &&
               forPbuffer == glCaps.forPbuffer &&
               forPixmap == glCaps.forPixmap &&
               forWindow == glCaps.forWindow &&
               greenBits == glCaps.greenBits &&
               hasTransparency == glCaps.hasTransparency &&
               maxPbufferHeight == glCaps.maxPbufferHeight &&
               maxPbufferSize == glCaps.maxPbufferSize &&
               maxPbufferWidth == glCaps.maxPbufferWidth &&
               nativeId == glCaps.nativeId &&
               numSamples == glCaps.numSamples &&
               plane == glCaps.plane &&
               redBits == glCaps.redBits &&
               rgba == glCaps.rgba &&
               rgbaFloat == glCaps.rgbaFloat &&
               sRGB == glCaps.sRGB &&
               sampleBuffers == glCaps.sampleBuffers &&
               stencilBits == glCaps.stencilBits &&
               stereo == glCaps.stereo &&
               transparentAlpha == glCaps.transparentAlpha &&
               transparentBlue == glCaps.transparentBlue &&
               transparentGreen == glCaps.transparentGreen &&
               transparentIndex == glCaps.transparentIndex &&
               transparentRed == glCaps.transparentRed &&
               visualType == glCaps.visualType;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with the usual multiplier 31, adding 1 or 0 for
        // each boolean. int overflow just wraps; that is harmless because equal objects still
        // produce equal sums.
        int result = nativeId;
        result = 31 * result + visualType;
        result = 31 * result + cColorBits;
        result = 31 * result + (rgba ? 1 : 0);
        result = 31 * result + (rgbaFloat ? 1 : 0);
        result = 31 * result + (sRGB ? 1 : 0);
        result = 31 * result + plane;
        result = 31 * result + auxBuffers;
        result = 31 * result + (forWindow ? 1 : 0);
        result = 31 * result + (forPixmap ? 1 : 0);
        result = 31 * result + (forPbuffer ? 1 : 0);
        result = 31 * result + (hasTransparency ? 1 : 0);
        result = 31 * result + transparentRed;
        result = 31 * result + transparentGreen;
        result = 31 * result + transparentBlue;
        result = 31 * result + transparentAlpha;
        result = 31 * result + maxPbufferWidth;
        result = 31 * result + maxPbufferHeight;
        result = 31 * result + maxPbufferSize;
        result = 31 * result + transparentIndex;
        result = 31 * result + (doubleBuffered ? 1 : 0);
        result = 31 * result + (stereo ? 1 : 0);
        result = 31 * result + depthBits;
        result = 31 * result + stencilBits;
        result = 31 * result + redBits;
        result = 31 * result + greenBits;
        result = 31 * result + blueBits;
        result = 31 * result + alphaBits;
        result = 31 * result + accumRedBits;
        result = 31 * result + accumGreenBits;
        result = 31 * result + accumBlueBits;
        result = 31 * result + accumAlphaBits;
        result = 31 * result + caveat;
        result = 31 * result + (sampleBuffers ? 1 : 0);
        result = 31 * result + numSamples;
        return result;
    }

    @Override
    public String toString() {
        // Starts with one space, so a length greater than 1 means a surface tag has already been
        // appended and needs a separator. For example, forWindow plus forPixmap gives " WIN PIX",
        // and all three flags give " WIN PBUF PIX".
        final StringBuilder dst = new StringBuilder(" ");

        if (forWindow) {
            dst.append("WIN");
        }

        if (forPbuffer) {
            if (dst.length() > 1) {
                dst.append(' ');
            }
            dst.append("PBUF");
        }

        if (forPixmap) {
            if (dst.length() > 1) {
                dst.append(' ');
            }
            dst.append("PIX");
        }

        // With no surface flag set, dst stays a lone space, so id 5 prints as "5  RGBA ..." with
        // two spaces. Channel counts are joined with no separator, so 8, 8, 8, 8 prints as 8888.
        // For the caveat, 32768 prints None, 32781 prints Nonconformant, and any other value,
        // including 0, prints Slow.
        return
                nativeId + dst.toString() +
                (isRgb() ? " RGBA" : " CI") +
                (doubleBuffered ? " DB" : " SB") +
                (stereo ? " STEREO" : " MONO") +
                " D:" + depthBits +
                " Stencil:" + stencilBits +
                " RGBA bits:" + redBits + greenBits + blueBits + alphaBits +
                " AccumRGBA bits:" + accumRedBits + accumGreenBits + accumBlueBits + accumAlphaBits +
                " Transparent:" + (hasTransparency ? 'y' : 'n') +
                " Caveat:" + (caveat == 32768 ? "None" : caveat == 32781 ? "Nonconformant" : "Slow") +
                " Samples:" + numSamples +
                " Float:" + (isRgbaFloat() ? 'y' : 'n') +
                " sRGB:" + (sRGB ? 'y' : 'n');
    }
}
