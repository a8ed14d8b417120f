/*
 * Turns a list of queried native pixel-format attributes into the shared capability fields
 * inherited from GLCapsBuilder. The constructor gives the builder an ID one above the native
 * format ID. It then walks the paired attribute and result arrays to set fields, and finally
 * applies fixups that depend on what the walk set. The fixup step must come last because it reads
 * forPbuffer, rgba and rgbaFloat and overwrites size and colour fields.
 */
package com.meldavex.rx.xserver.extensions.GLX.ddglx.Windows;

import com.meldavex.rx.xserver.extensions.GLX.structures.GLCapsBuilder;

public class WindowsGLCaps extends GLCapsBuilder
{
    /**
     * Generate a WindowsGLCaps structure from a pixel format structure.
     * The X11 ID for this FB config will be based on the pixel format ID.
     * @param attrs Pixel format attributes to capture
     * @param results Pixel format attribute results to capture
     */
    public WindowsGLCaps(int nativeId, final int[] attrs, final int[] results) {
        // The ID is shifted up by one, so native format 0 becomes 1 and native format 5 becomes 6.
        super(nativeId+1);
        attribs2Caps(attrs, results);
        // Runs after the attribute walk because it clears values based on flags the walk filled
        // in; run earlier, later assignments from the walk would overwrite its clears.
        doFixups();
    }

    private void attribs2Caps(final int[] attrs,
                              final int[] results) {
        // attrs[i] is paired with results[i], so results must be at least as long as attrs or the
        // loop throws ArrayIndexOutOfBoundsException. Codes not listed below are ignored, and a
        // code repeated in attrs keeps its last result.
        for (int i=0;i<attrs.length;i++) {
            int attr = attrs[i];
            int result = results[i];
            switch (attr) {
                case 8193:
                    // Boolean attributes count any nonzero result as true.
                    forWindow = result != 0;
                    break;
                case 8194:
                    forPixmap = result != 0;
                    break;
                case 8202:
                    hasTransparency = result != 0;
                    break;
                case 8209:
                    doubleBuffered = result != 0;
                    break;
                case 8210:
                    stereo = result != 0;
                    break;
                case 8211:
                    // Pixel type
                    switch (result) {
                        case 8235:
                            rgba = true;
                            break;
                        case 8608:
                            rgbaFloat = true;
                            break;
                    }
                    break;
                case 8212:
                    cColorBits = result;
                    break;
                case 8213:
                    redBits = result;
                    break;
                case 8215:
                    greenBits = result;
                    break;
                case 8217:
                    blueBits = result;
                    break;
                case 8219:
                    alphaBits = result;
                    break;
                case 8222:
                    accumRedBits = result;
                    break;
                case 8223:
                    accumGreenBits = result;
                    break;
                case 8224:
                    accumBlueBits = result;
                    break;
                case 8225:
                    accumAlphaBits = result;
                    break;
                case 8226:
                    depthBits = result;
                    break;
                case 8227:
                    stencilBits = result;
                    break;
                case 8228:
                    auxBuffers = result;
                    break;
                case 8237:
                    forPbuffer = result != 0;
                    break;
                case 8238:
                    maxPbufferSize = result;
                    break;
                case 8239:
                    maxPbufferWidth = result;
                    break;
                case 8240:
                    maxPbufferHeight = result;
                    break;
                case 8247:
                    transparentRed = result;
                    break;
                case 8248:
                    transparentGreen = result;
                    break;
                case 8249:
                    transparentBlue = result;
                    break;
                case 8250:
                    transparentAlpha = result;
                    break;
                case 8251:
                    transparentIndex = result;
                    break;
                case 8257:
                    sampleBuffers = result != 0;
                    break;
                case 8258:
                    numSamples = result;
                    break;
                case 8368:
                    // This also writes rgbaFloat, so whichever of this code and the pixel-type
                    // code comes later in attrs decides it; a zero here clears a float flag that
                    // the pixel type set.
                    rgbaFloat = result != 0;
                    break;
                case 8361:
                    sRGB = result != 0;
                    break;
            }
        }
    }

    private void doFixups() {
        // Every format gets the same fixed value here, whatever its attributes said.
        caveat = 32768; // No way to query from WGL

        // If not a PBuffer, zero out the max pbuffer size.
        if (!forPbuffer) {
            // For example, a format reporting maxPbufferWidth 4096 but no pbuffer support ends
            // with all three sizes at 0.
            maxPbufferWidth = maxPbufferHeight = maxPbufferSize = 0;
        }
        // If neither rgba nor float rgba, shouldn't have meaningful color results.
        if (!rgba && !rgbaFloat) {
            // Only per-channel and accumulation bits are cleared; cColorBits, depthBits,
            // stencilBits and auxBuffers keep their queried values.
            redBits = greenBits = blueBits = alphaBits = 0;
            accumRedBits = accumGreenBits = accumBlueBits = accumAlphaBits = 0;
        }
    }

}
