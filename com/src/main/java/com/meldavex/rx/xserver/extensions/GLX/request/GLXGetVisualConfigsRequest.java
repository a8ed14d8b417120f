/*
 * Answers a GLX request for the visual configurations of one screen by building one
 * RawVisualConfig per GLX visual config of that screen's visual manager, each with 18 positional
 * values and 9 extra key/value pairs. Visuals with surface attributes report them directly.
 * Visuals without them report zeros and constants, except that the buffer size comes from the X
 * visual's depth. runRequest validates the screen first, then fills and sends the whole array in
 * one reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AttributePair;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawVisualConfig;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetVisualConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetVisualConfigsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.GLXVisualManager;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXSurfaceAttributes;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXVisualConfig;

import org.jetbrains.annotations.NotNull;

public class GLXGetVisualConfigsRequest extends GLXScreenRequest<RawGLXGetVisualConfigsRequest>
{

    public GLXGetVisualConfigsRequest(Client client, @NotNull RawGLXGetVisualConfigsRequest r)
    {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        validateScreen();

        GLXVisualManager visManager = GLXVisualManager.findVisualManager(client.getXserver(), raw.screen);

        // The count from numVisConfigs() sizes the array, and i advances once per entry of
        // getGLXVisualConfigs(), so the two must agree for every slot to be filled without
        // overrun.
        int numVisuals = visManager.numVisConfigs();
        RawVisualConfig[] vconfs;

        // Both branches fill all 9 slots with the same keys in the same order, so every config
        // carries the same pair count.
        final int numUnorderedPairs = 9;

        vconfs = new RawVisualConfig[numVisuals];

        int i = 0;

        for(GLXVisualConfig vconf : visManager.getGLXVisualConfigs()) {
            Visual v = vconf.getVisual();
            GLXSurfaceAttributes attr = vconf.getAttr();

            RawGL_AttributePair[] unorderedAttrs;

            RawVISUALID visual = new RawVISUALID(v.getXID().value());

            // ordinal() is the enum constant's declaration position, so reordering the visual
            // class enum changes the value sent.
            int visualClass = v.getVisualClass().ordinal();

            // If the visual has surface attributes
            if(attr != null) {
                unorderedAttrs = new RawGL_AttributePair[numUnorderedPairs];
                unorderedAttrs[0] = new RawGL_AttributePair(32, attr.getVisualRating());
                unorderedAttrs[1] = new RawGL_AttributePair(35, attr.getTransparentType());

                // Transparent RGBA values
                unorderedAttrs[2] = new RawGL_AttributePair(37, attr.getTransparentRed());
                unorderedAttrs[3] = new RawGL_AttributePair(38, attr.getTransparentGreen());
                unorderedAttrs[4] = new RawGL_AttributePair(39, attr.getTransparentBlue());
                unorderedAttrs[5] = new RawGL_AttributePair(40, attr.getTransparentAlpha());

                // Key 36 sits at index 6, after keys 37 to 40, so the pairs are not in key order.
                unorderedAttrs[6] = new RawGL_AttributePair(36, attr.getTransparentIndex());
                unorderedAttrs[7] = new RawGL_AttributePair(100000, attr.getSampleBuffers() ? 1 : 0);
                unorderedAttrs[8] = new RawGL_AttributePair(100001, attr.getNumSamples());

                // The positional arguments after the visual ID are class, RGB flag, four color
                // sizes, four accumulation sizes, double buffer, stereo, buffer size, depth,
                // stencil, aux buffers and level.
                vconfs[i++] = new RawVisualConfig(unorderedAttrs.length, visual, visualClass,
                        attr.isRGB() ? 1 : 0,
                        attr.getRbits(),
                        attr.getGbits(),
                        attr.getBbits(),
                        attr.getAbits(),
                        attr.getAccumrbits(),
                        attr.getAccumgbits(),
                        attr.getAccumbbits(),
                        attr.getAccumabits(),
                        attr.isDoubleBuffered() ? 1 : 0,
                        attr.isStereo() ? 1 : 0,
                        attr.getBufferSize(),
                        attr.getDepthSize(),
                        attr.getStencilSize(),
                        attr.getAuxBuffers(),
                        attr.getLevel(),
                        unorderedAttrs);
            }
            else {
                unorderedAttrs = new RawGL_AttributePair[numUnorderedPairs];
                unorderedAttrs[0] = new RawGL_AttributePair(32, 32768);
                unorderedAttrs[1] = new RawGL_AttributePair(35, 32768);

                // Transparent RGBA values
                unorderedAttrs[2] = new RawGL_AttributePair(37, 0);
                unorderedAttrs[3] = new RawGL_AttributePair(38, 0);
                unorderedAttrs[4] = new RawGL_AttributePair(39, 0);
                unorderedAttrs[5] = new RawGL_AttributePair(40, 0);

                unorderedAttrs[6] = new RawGL_AttributePair(36, 0);
                unorderedAttrs[7] = new RawGL_AttributePair(100000, 0);
                unorderedAttrs[8] = new RawGL_AttributePair(100001, 0);

                // Here only the visual's depth is real, placed in the buffer size slot: a 24-deep
                // visual without attributes reports buffer size 24 and 0 for every color, depth
                // and stencil size.
                vconfs[i++] = new RawVisualConfig(unorderedAttrs.length, visual, visualClass,
                        0,
                        0, 0, 0, 0,
                        0, 0, 0, 0,
                        0,
                        0,
                        v.getDepth(),
                        0, 0, 0, 0,
                        unorderedAttrs);
            }
        }


        // 36 is the number of properties sent per visual config
        IRawReply reply = new RawGLXGetVisualConfigsReply(
                getClientIndex(),
                getSequenceNumber(),
                vconfs.length,
                36,
                vconfs
        );

        // The 36 passed above equals the 18 positional values plus 9 pairs of two values each, so
        // changing numUnorderedPairs or the positional fields means changing that count too.
        sendReply(reply);
    }
}
