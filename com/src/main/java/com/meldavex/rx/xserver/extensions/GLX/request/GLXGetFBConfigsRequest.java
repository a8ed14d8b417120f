/*
 * Answers a GLX request for the framebuffer configurations of one screen by flattening every
 * config of that screen's visual manager into a single array of key/value attribute pairs, with
 * NUM_FBCONFIG_ATTRIBS pairs per config in fixed slots. Either constructor leaves a
 * RawGLXGetFBConfigsRequest in raw, so runRequest reads raw.screen the same way for both entry
 * paths. runRequest validates the screen, looks up its visual manager and fills the array config
 * by config. It then sends the array in one reply along with the config count and the per-config
 * pair count.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AttributePair;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetFBConfigsRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.GLXVisualManager;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableType;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXSurfaceAttributes;

import org.jetbrains.annotations.NotNull;

public class GLXGetFBConfigsRequest extends GLXScreenRequest<RawGLXGetFBConfigsRequest>
{
    /*
    Each FBConfig is returned with this many attribute pairs, each
    comprised of two 4-byte words.
     */
    public static final int NUM_FBCONFIG_ATTRIBS = 40;

    public GLXGetFBConfigsRequest(Client client, RawGLXGetFBConfigsRequest raw)
    {
        super(client, raw);
    }

    public GLXGetFBConfigsRequest(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r)
    {
        // The vendor-private form carries the screen number itself, so it is copied into a new
        // RawGLXGetFBConfigsRequest with the same client index and sequence number, and the
        // opcodes of the vendor-private request are passed up alongside it.
        super(client, r.getOpcode(), r.getMinorOpcode(),
                new RawGLXGetFBConfigsRequest(r.clientIndex, r.sequenceNumber, r.screen));
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // Runs before the visual manager lookup, so the lookup below only sees a screen number
        // that got through validation.
        validateScreen();

        GLXVisualManager visManager = GLXVisualManager.findVisualManager(getClient().getXserver(), raw.screen);

        int numFBConfigs = visManager.getGlXFBConfigs().size();

        // One flat array holds all configs: config k fills slots 40k to 40k+39, so three configs
        // give 120 pairs and zero configs give an empty array. Each branch below must write
        // exactly NUM_FBCONFIG_ATTRIBS pairs; one more in a branch overruns the array on the last
        // config, and one fewer leaves null slots at the end.
        RawGL_AttributePair[] fbconfigs = new RawGL_AttributePair[NUM_FBCONFIG_ATTRIBS *numFBConfigs];

        int i = 0;

        // The array was sized from size() of this same collection, so iteration must yield that
        // many configs for i to end at exactly the array length.
        for(GLXFBConfig fbconfig : visManager.getGlXFBConfigs()) {
            GLXSurfaceAttributes attr = fbconfig.getAttributes();

            // Non-visual
            if(attr == null) {
                // A config without surface attributes reports its render type, XID, X visual type
                // and VID from the config itself and a constant for every other key, keeping the
                // same 40 keys as the visual branch.
                fbconfigs[i++] = new RawGL_AttributePair(32785, fbconfig.getRenderType());
                fbconfigs[i++] = new RawGL_AttributePair(32787, fbconfig.getXID().value());

                // Buffer size, level, buffer flags and color/depth sizes are all zero
                fbconfigs[i++] = new RawGL_AttributePair(2, 0);
                fbconfigs[i++] = new RawGL_AttributePair(3, 0);
                fbconfigs[i++] = new RawGL_AttributePair(5, 0);
                fbconfigs[i++] = new RawGL_AttributePair(6, 0);
                fbconfigs[i++] = new RawGL_AttributePair(7, 0);
                fbconfigs[i++] = new RawGL_AttributePair(8, 0);
                fbconfigs[i++] = new RawGL_AttributePair(9, 0);
                fbconfigs[i++] = new RawGL_AttributePair(10, 0);
                fbconfigs[i++] = new RawGL_AttributePair(11, 0);
                fbconfigs[i++] = new RawGL_AttributePair(12, 0);

                // Stencil depth
                fbconfigs[i++] = new RawGL_AttributePair(13, 0);

                // Accum buffers numerics
                for(int j=0;j<4;j++) {
                    fbconfigs[i++] = new RawGL_AttributePair(j+14, 0);
                }

                // Draw type, renderable, X Visual type, caveat
                fbconfigs[i++] = new RawGL_AttributePair(32784, 0);
                // Here the drawable type is 0 and the renderable flag is 1, unlike the visual
                // branch, where both come from the config.
                fbconfigs[i++] = new RawGL_AttributePair(32786, 1);
                fbconfigs[i++] = new RawGL_AttributePair(34, fbconfig.getXVisualType());
                fbconfigs[i++] = new RawGL_AttributePair(32, 32768);

                // Transparency type, index and RGBA values
                fbconfigs[i++] = new RawGL_AttributePair(35, 32768);
                // Writes keys 36 through 40, the same keys the visual branch sets one by one from
                // the transparent index and RGBA getters.
                for(int j=0;j<5;j++) {
                    fbconfigs[i++] = new RawGL_AttributePair(36+j, 0);
                }

                // PBuffer particulars
                fbconfigs[i++] = new RawGL_AttributePair(32790, 0);
                fbconfigs[i++] = new RawGL_AttributePair(32791, 0);
                fbconfigs[i++] = new RawGL_AttributePair(32792, 0);

                // ... and the VID
                fbconfigs[i++] = new RawGL_AttributePair(32779, fbconfig.getVID());

                // Multisampling
                fbconfigs[i++] = new RawGL_AttributePair(100001, 0);
                fbconfigs[i++] = new RawGL_AttributePair(100000, 0);

                // Float buffers, sRGB and texture binding
                fbconfigs[i++] = new RawGL_AttributePair(8370, 0);
                fbconfigs[i++] = new RawGL_AttributePair(8368, 0);
                fbconfigs[i++] = new RawGL_AttributePair(8403, 32768);
                fbconfigs[i++] = new RawGL_AttributePair(8400, 0);
                fbconfigs[i++] = new RawGL_AttributePair(8401, 0);
                fbconfigs[i++] = new RawGL_AttributePair(8402, 0);
                fbconfigs[i++] = new RawGL_AttributePair(8404, 0);
            }

            // Visual
            else {
                // A config with surface attributes takes its buffer, color, depth, stencil and
                // accumulation values from attr and the remaining keys from the config.
                fbconfigs[i++] = new RawGL_AttributePair(32785, fbconfig.getRenderType());
                fbconfigs[i++] = new RawGL_AttributePair(32787, fbconfig.getXID().value());

                fbconfigs[i++] = new RawGL_AttributePair(2, attr.getBufferSize());
                fbconfigs[i++] = new RawGL_AttributePair(3, attr.getLevel());
                fbconfigs[i++] = new RawGL_AttributePair(5, attr.isDoubleBuffered() ? 1 : 0);
                fbconfigs[i++] = new RawGL_AttributePair(6, attr.isStereo() ? 1 : 0);
                fbconfigs[i++] = new RawGL_AttributePair(7, attr.getAuxBuffers());
                fbconfigs[i++] = new RawGL_AttributePair(8, attr.getRbits());
                fbconfigs[i++] = new RawGL_AttributePair(9, attr.getGbits());
                fbconfigs[i++] = new RawGL_AttributePair(10, attr.getBbits());
                fbconfigs[i++] = new RawGL_AttributePair(11, attr.getAbits());
                fbconfigs[i++] = new RawGL_AttributePair(12, attr.getDepthSize());
                fbconfigs[i++] = new RawGL_AttributePair(13, attr.getStencilSize());
                fbconfigs[i++] = new RawGL_AttributePair(14, attr.getAccumrbits());
                fbconfigs[i++] = new RawGL_AttributePair(15, attr.getAccumgbits());
                fbconfigs[i++] = new RawGL_AttributePair(16, attr.getAccumbbits());
                fbconfigs[i++] = new RawGL_AttributePair(17, attr.getAccumabits());

                // Drawable type bits: window 1, pixmap 2, pbuffer 4
                int typebits = 0;
                // The compatibility checks set bits independently, so a config usable for windows
                // and pixmaps but not pbuffers reports 1 | 2 = 3, and one usable for all three
                // reports 7.
                if(fbconfig.isCompatible(GLXDrawableType.GLXPIXMAP)) {
                    typebits |= 2;
                }
                if(fbconfig.isCompatible(GLXDrawableType.GLXWINDOW)) {
                    typebits |= 1;
                }
                if(fbconfig.isCompatible(GLXDrawableType.GLXPBUFFER)) {
                    typebits |= 4;
                }

                fbconfigs[i++] = new RawGL_AttributePair(32784, typebits);
                fbconfigs[i++] = new RawGL_AttributePair(32786, fbconfig.isXRenderable() ? 1 : 0);
                fbconfigs[i++] = new RawGL_AttributePair(34, fbconfig.getXVisualType());
                fbconfigs[i++] = new RawGL_AttributePair(32, attr.getVisualRating());
                fbconfigs[i++] = new RawGL_AttributePair(35, attr.getTransparentType());
                fbconfigs[i++] = new RawGL_AttributePair(36, attr.getTransparentIndex());
                fbconfigs[i++] = new RawGL_AttributePair(37, attr.getTransparentRed());
                fbconfigs[i++] = new RawGL_AttributePair(38, attr.getTransparentGreen());
                fbconfigs[i++] = new RawGL_AttributePair(39, attr.getTransparentBlue());
                fbconfigs[i++] = new RawGL_AttributePair(40, attr.getTransparentAlpha());
                fbconfigs[i++] = new RawGL_AttributePair(32790, attr.getMaxPBufWidth());
                fbconfigs[i++] = new RawGL_AttributePair(32791, attr.getMaxPBufHeight());
                fbconfigs[i++] = new RawGL_AttributePair(32792, attr.getMaxPBufSize());

                // ... and the VID
                fbconfigs[i++] = new RawGL_AttributePair(32779, fbconfig.getVID());

                // Multisampling
                fbconfigs[i++] = new RawGL_AttributePair(100001, attr.getNumSamples());
                fbconfigs[i++] = new RawGL_AttributePair(100000, attr.getSampleBuffers() ? 1 : 0);

                // Float buffers
                fbconfigs[i++] = new RawGL_AttributePair(8368, attr.isFloatRgba() ? 1 : 0);

                // Texture binding: RGB for 24-bit buffers, RGBA for 32-bit buffers
                fbconfigs[i++] = new RawGL_AttributePair(8403, 2);
                // Depth here is the buffer size: 24 sets key 8400 to 1 and 8401 to 0, 32 does the
                // reverse, and any other size, such as 16, leaves both at 0.
                int depth = attr.getBufferSize();
                fbconfigs[i++] = new RawGL_AttributePair(8400, depth == 24 ? 1 : 0);
                fbconfigs[i++] = new RawGL_AttributePair(8401, depth == 32 ? 1 : 0);
                fbconfigs[i++] = new RawGL_AttributePair(8402, 1);
                fbconfigs[i++] = new RawGL_AttributePair(8404, 1);
                // Key 8370 comes last here but first among the tail keys of the non-visual branch,
                // so the two layouts share all 40 keys yet place the last seven at different
                // slots.
                fbconfigs[i++] = new RawGL_AttributePair(8370, 0);
            }
        }

        // Passing both the config count and NUM_FBCONFIG_ATTRIBS lets the reply describe how the
        // flat array splits into configs, for example 2 configs of 40 pairs each for an 80-pair
        // array.
        IRawReply reply = new RawGLXGetFBConfigsReply(
                getClientIndex(),
                getSequenceNumber(),
                numFBConfigs,
                NUM_FBCONFIG_ATTRIBS,
                fbconfigs
        );

        sendReply(reply);
    }
}
