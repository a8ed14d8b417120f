/*
 * Copies queried X fbconfig attributes into the shared capability fields inherited from
 * GLCapsBuilder. The constructor passes the fbconfig ID to the builder unchanged and then walks
 * the paired attribute and result arrays once. Unlike the WGL path there is no later normalisation
 * step, so caveat and pbuffer sizes are taken straight from the results.
 */
package com.meldavex.rx.xserver.extensions.GLX.ddglx.X11;

import com.meldavex.rx.xserver.extensions.GLX.structures.GLCapsBuilder;

/**
 * Glue class to allow X11GLX formats pluggable into platform independent caps
 */
public class X11GLCaps extends GLCapsBuilder
{
    /**
     * Generate an X11GLCaps structure from a pixel format structure.
     * @param xFbId X fbconfig ID
     * @param attrs Pixel format attributes to capture
     * @param results Pixel format attribute results to capture
     */
    public X11GLCaps(int xFbId, final int[] attrs, final int[] results) {
        super(xFbId);
        attribsToCaps(attrs, results);
    }

    private void attribsToCaps(final int[] attrs,
                               final int[] results) {
        // attrs[i] pairs with results[i], so a results array shorter than attrs throws
        // ArrayIndexOutOfBoundsException. A code repeated in attrs keeps its last result.
        for (int i=0;i<attrs.length;i++) {
            int rawAttr = attrs[i];
            int result = results[i];
            switch (rawAttr) {
                // These codes, like the other empty cases below, are accepted and discarded so
                // that they do not reach the default assertion.
                case 0: break;
                case 32776: break;
                case 2:
                    cColorBits = result;
                    break;
                case 3:
                    plane = result;
                    break;
                case 5:
                    doubleBuffered = (result != 0);
                    break;
                case 6:
                    stereo = (result != 0);
                    break;
                case 7:
                    auxBuffers = result;
                    break;
                case 8:
                    redBits = result;
                    break;
                case 9:
                    greenBits = result;
                    break;
                case 10:
                    blueBits = result;
                    break;
                case 11:
                    alphaBits = result;
                    break;
                case 12:
                    depthBits = result;
                    break;
                case 13:
                    stencilBits = result;
                    break;
                case 14:
                    accumRedBits = result;
                    break;
                case 15:
                    accumGreenBits = result;
                    break;
                case 16:
                    accumBlueBits = result;
                    break;
                case 17:
                    accumAlphaBits = result;
                    break;
                case 32:
                    caveat = result;
                    break;
                case 34:
                    visualType = result;
                    break;
                case 35:
                    // Transparency is reported for every result except 32768, including 0.
                    hasTransparency = result != 32768;
                    break;
                case 36:
                    transparentIndex = result;
                    break;
                case 37:
                    transparentRed = result;
                    break;
                case 38:
                    transparentGreen = result;
                    break;
                case 39:
                    transparentBlue = result;
                    break;
                case 40:
                    transparentAlpha = result;
                    break;
                case 32777:
                    // A second code also feeds transparentIndex, so whichever of the two comes
                    // later in attrs wins.
                    transparentIndex = result;
                    break;
                case 32779:
                    break;
                case 32784:
                    // Drawable type bits: window, pixmap, pbuffer
                    if ((result & 1) != 0) forWindow = true;
                    if ((result & 2) != 0) forPixmap = true;
                    if ((result & 4) != 0) forPbuffer = true;
                    break;
                case 32785:
                    // Render type bits: rgba, rgba float
                    rgba = (result & 1) != 0;
                    rgbaFloat = (result & 4) != 0;
                    break;
                case 32786:
                    break;
                case 32787:
                    break;
                case 32790:
                    maxPbufferWidth = result;
                    break;
                case 32791:
                    maxPbufferHeight = result;
                    break;
                case 32792:
                    maxPbufferSize = result;
                    break;
                case 100000:
                    sampleBuffers = (result != 0);
                    break;
                case 100001:
                    numSamples = result;
                    break;
                case 8370:
                    sRGB = (result != 0);
                    break;
                case 8368:
                    // Also writes rgbaFloat, so it overrides the render-type bits or is overridden
                    // by them depending on which comes later in attrs.
                    rgbaFloat = (result != 0);
                    break;
                default:
                    // Unrecognised codes fail here only when assertions are enabled; otherwise
                    // they are skipped like the discarded codes above.
                    assert false;
            }
        }
    }
}
