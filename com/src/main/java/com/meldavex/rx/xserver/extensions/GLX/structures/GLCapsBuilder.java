/*
 * Mutable collector for the values of a GLCaps. The constructor fixes nativeId, each setter
 * overwrites one field and returns this so calls can be chained, and build() passes the current
 * values positionally to the GLCaps constructor. A field that is never set keeps Java's default of
 * 0 or false. An untouched builder therefore yields a config for which isRgb is false, no surface
 * types are set and the caveat prints as Slow. build() may be called any number of times: each
 * call copies the primitive values into a new GLCaps, so later setter calls do not change configs
 * already built.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures;

public class GLCapsBuilder {
    /**
     * Fixed at construction and has no setter, so every GLCaps from this builder shares this id.
     */
    private final int nativeId;

    /**
     * The fields are protected, so subclasses and same-package code can assign them directly
     * without going through the setters. No value is validated here or in GLCaps.
     */
    protected int visualType;
    protected int cColorBits;
    protected boolean rgba;
    protected boolean rgbaFloat;
    protected boolean sRGB;
    protected int plane;
    protected int auxBuffers;

    //Type of surface, supported by this configuration
    protected boolean forWindow;
    protected boolean forPixmap;
    protected boolean forPbuffer;
    protected boolean hasTransparency;

    //Transparent values of channels
    protected int transparentRed;
    protected int transparentGreen;
    protected int transparentBlue;
    protected int transparentAlpha;

    //Properties of buffers
    protected int maxPbufferWidth;
    protected int maxPbufferHeight;
    protected int maxPbufferSize;
    protected int transparentIndex;

    //Renderer has double buffer
    protected boolean doubleBuffered;
    protected boolean stereo;

    protected int depthBits;
    //Stencil buffer bits
    protected int stencilBits;

    //Channel bits
    protected int redBits;
    protected int greenBits;
    protected int blueBits;
    protected int alphaBits;


    //Channel bits for accumulation buffer
    protected int accumRedBits;
    protected int accumGreenBits;
    protected int accumBlueBits;
    protected int accumAlphaBits;

    //Whether the renderer is slow or nonconformant
    protected int caveat;
    protected boolean sampleBuffers;
    //Number of samples per pixel
    protected int numSamples;


    public GLCapsBuilder(int nativeId) {
        this.nativeId = nativeId;
    }

    /**
     * The argument order must match the GLCaps constructor parameter list exactly. Because most
     * neighbouring values are ints or booleans, reordering a pair would compile and silently swap
     * the two fields.
     */
    public GLCaps build() {
        return new GLCaps(nativeId,
                visualType,
                cColorBits,
                rgba,
                rgbaFloat,
                sRGB,
                plane,
                auxBuffers,
                forWindow,
                forPixmap,
                forPbuffer,
                hasTransparency,
                transparentRed,
                transparentGreen,
                transparentBlue,
                transparentAlpha,
                maxPbufferWidth,
                maxPbufferHeight,
                maxPbufferSize,
                transparentIndex,
                doubleBuffered,
                stereo,
                depthBits,
                stencilBits,
                redBits,
                greenBits,
                blueBits,
                alphaBits,
                accumRedBits,
                accumGreenBits,
                accumBlueBits,
                accumAlphaBits,
                caveat,
                sampleBuffers,
                numSamples
        );
    }

    /**
     * Each setter stores its value as given; calling one twice keeps only the last value.
     */
    public GLCapsBuilder setVisualType(int visualType) {
        this.visualType = visualType;
        return this;
    }

    public GLCapsBuilder setAccumAlphaBits(int accumAlphaBits) {
        this.accumAlphaBits = accumAlphaBits;
        return this;
    }

    public GLCapsBuilder setAccumBlueBits(int accumBlueBits) {
        this.accumBlueBits = accumBlueBits;
        return this;
    }

    public GLCapsBuilder setAccumGreenBits(int accumGreenBits) {
        this.accumGreenBits = accumGreenBits;
        return this;
    }

    public GLCapsBuilder setAccumRedBits(int accumRedBits) {
        this.accumRedBits = accumRedBits;
        return this;
    }

    /**
     * In RGB mode this adds to GLCaps.getBufferSize: red, green and blue at 8 each plus alpha 8
     * gives 32 rather than 24.
     */
    public GLCapsBuilder setAlphaBits(int alphaBits) {
        this.alphaBits = alphaBits;
        return this;
    }

    public GLCapsBuilder setAuxBuffers(int auxBuffers) {
        this.auxBuffers = auxBuffers;
        return this;
    }

    public GLCapsBuilder setBlueBits(int blueBits) {
        this.blueBits = blueBits;
        return this;
    }

    /**
     * GLCaps.toString maps 32768 to None and 32781 to Nonconformant. Any other value, including
     * the default 0 when this is never called, prints as Slow.
     */
    public GLCapsBuilder setCaveat(int caveat) {
        this.caveat = caveat;
        return this;
    }

    public GLCapsBuilder setDepthBits(int depthBits) {
        this.depthBits = depthBits;
        return this;
    }

    public GLCapsBuilder setDoubleBuffered(boolean doubleBuffered) {
        this.doubleBuffered = doubleBuffered;
        return this;
    }

    /**
     * Each of the three surface flags adds its tag to GLCaps.toString. With none set, that part of
     * the output is a single space.
     */
    public GLCapsBuilder setForPbuffer(boolean forPbuffer) {
        this.forPbuffer = forPbuffer;
        return this;
    }

    public GLCapsBuilder setForPixmap(boolean forPixmap) {
        this.forPixmap = forPixmap;
        return this;
    }

    public GLCapsBuilder setForWindow(boolean forWindow) {
        this.forWindow = forWindow;
        return this;
    }

    public GLCapsBuilder setGreenBits(int greenBits) {
        this.greenBits = greenBits;
        return this;
    }

    public GLCapsBuilder setHasTransparency(boolean hasTransparency) {
        this.hasTransparency = hasTransparency;
        return this;
    }

    public GLCapsBuilder setMaxPbufferHeight(int maxPbufferHeight) {
        this.maxPbufferHeight = maxPbufferHeight;
        return this;
    }

    public GLCapsBuilder setMaxPbufferSize(int maxPbufferSize) {
        this.maxPbufferSize = maxPbufferSize;
        return this;
    }

    public GLCapsBuilder setMaxPbufferWidth(int maxPbufferWidth) {
        this.maxPbufferWidth = maxPbufferWidth;
        return this;
    }

    public GLCapsBuilder setNumSamples(int numSamples) {
        this.numSamples = numSamples;
        return this;
    }

    public GLCapsBuilder setPlane(int plane) {
        this.plane = plane;
        return this;
    }

    public GLCapsBuilder setRedBits(int redBits) {
        this.redBits = redBits;
        return this;
    }

    /**
     * When both rgba and rgbaFloat stay false, GLCaps.getBufferSize returns cColorBits and ignores
     * the channel bits.
     */
    public GLCapsBuilder setRgba(boolean rgba) {
        this.rgba = rgba;
        return this;
    }

    /**
     * Setting only this flag is enough for GLCaps.isRgb to return true and for toString to print
     * RGBA.
     */
    public GLCapsBuilder setRgbaFloat(boolean rgbaFloat) {
        this.rgbaFloat = rgbaFloat;
        return this;
    }

    public GLCapsBuilder setSampleBuffers(boolean sampleBuffers) {
        this.sampleBuffers = sampleBuffers;
        return this;
    }

    public GLCapsBuilder setStencilBits(int stencilBits) {
        this.stencilBits = stencilBits;
        return this;
    }

    public GLCapsBuilder setStereo(boolean stereo) {
        this.stereo = stereo;
        return this;
    }

    public GLCapsBuilder setTransparentAlpha(int transparentAlpha) {
        this.transparentAlpha = transparentAlpha;
        return this;
    }

    public GLCapsBuilder setTransparentBlue(int transparentBlue) {
        this.transparentBlue = transparentBlue;
        return this;
    }

    public GLCapsBuilder setTransparentGreen(int transparentGreen) {
        this.transparentGreen = transparentGreen;
        return this;
    }

    public GLCapsBuilder setTransparentIndex(int transparentIndex) {
        this.transparentIndex = transparentIndex;
        return this;
    }

    public GLCapsBuilder setTransparentRed(int transparentRed) {
        this.transparentRed = transparentRed;
        return this;
    }

    /**
     * Only reported as the buffer size when the config is not RGB; in RGB mode the summed channel
     * bits take its place.
     */
    public GLCapsBuilder setcColorBits(int cColorBits) {
        this.cColorBits = cColorBits;
        return this;
    }

    public GLCapsBuilder setsRGB(boolean sRGB) {
        this.sRGB = sRGB;
        return this;
    }
}
