/*
 * Answers a GLX GetVisualConfigs request for one screen by turning each framebuffer config that
 * has an X visual into one RawVisualConfig. It first validates the screen, then fetches that
 * screen's data from the GLX extension's direct-mode implementation. A visitor walks the configs
 * with visuals, copying the core colour, accum, buffer and depth fields directly and packing the
 * remaining attributes into a fixed-size list of attribute pairs. The collected configs and their
 * count go back to the client in a single reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.requestdirect;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawVisualConfig;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetVisualConfigsReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetVisualConfigsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.GLXDirectModeInit;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXScreenRequest;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXFBConfig;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXScreenData;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GLXGetVisualConfigsRequest extends GLXScreenRequest<RawGLXGetVisualConfigsRequest> {
    public GLXGetVisualConfigsRequest(Client client, @NotNull RawGLXGetVisualConfigsRequest raw) {
        super(client, raw);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Runs before any lookup, so an ErrorException thrown here ends the request before screen
        // data is fetched or any reply is sent.
        validateScreen();
        final GLXScreenData screenData =
                GLXExtension.findGLX(client.getXserver()).getDirectModeImpl().getScreenData(raw.screen);

        // Presized to the number of configs with visuals that the screen data reports, which is
        // how many entries the visitor is expected to add.
        final List<RawVisualConfig> list = new ArrayList<>(screenData.configsWithVisualCount());

        // normal XVisualConfigs.
        final int numUnorderedPairs = 11;
        // The visitor is called once per config that has a visual, receiving that visual's XID
        // along with the config.
        screenData.iterateConfigsWithVisual(new GLXScreenData.ConfigVisitor() {
            @Override
            public void visit(GLXFBConfig config, XID visualID) {
                // Room for 11 pairs: ten attributes that are always added, plus one slot that
                // holds either the sRGB attribute or a 0,0 filler, so every config carries the
                // same number of pairs.
                final GLXGetFBConfigsRequest.AttribPairList unorderedPairs =
                        new GLXGetFBConfigsRequest.AttribPairList(numUnorderedPairs);
                unorderedPairs.add(32, config.visualRating); // GLX_VISUAL_CAVEAT_EXT
                unorderedPairs.add(35, config.transparentPixel); // GLX_TRANSPARENT_TYPE_EXT
                unorderedPairs.add(37, config.transparentRed); // GLX_TRANSPARENT_RED_VALUE_EXT
                unorderedPairs.add(38, config.transparentGreen); // GLX_TRANSPARENT_GREEN_VALUE_EXT
                unorderedPairs.add(39, config.transparentBlue); // GLX_TRANSPARENT_BLUE_VALUE_EXT
                unorderedPairs.add(40, config.transparentAlpha); // GLX_TRANSPARENT_ALPHA_VALUE_EXT
                unorderedPairs.add(36, config.transparentIndex); // GLX_TRANSPARENT_INDEX_VALUE_EXT
                unorderedPairs.add(100001, config.samples); // GLX_SAMPLES
                unorderedPairs.add(100000, config.sampleBuffers); // GLX_SAMPLE_BUFFERS
                unorderedPairs.add(32808, config.visualSelectGroup); // GLX_VISUAL_SELECT_GROUP_SGIX
                /* fbConfigRec values which might not be mirrored
                 * XVisualConfig */
                if(config.sRGBCapable != 0) {
                    unorderedPairs.add(8370, config.sRGBCapable); // GLX_FRAMEBUFFER_SRGB_CAPABLE_EXT
                } else {
                    // Filler pair that keeps the count at 11 when the config is not sRGB capable.
                    unorderedPairs.add(0, 0);
                }
                // With assertions on, adding or removing an add call without changing
                // numUnorderedPairs trips this check; the RawVisualConfig built next takes the
                // pair array length as its pair count, the ordinal of the X visual class mapped
                // from config.visualType, and 1 or 0 from bit 0 of renderType (renderType 3 gives
                // 1, renderType 2 gives 0).
                assert unorderedPairs.getIndex() == numUnorderedPairs;

                // Add the attributes common to both FBCs and visuals.

                list.add(new RawVisualConfig(unorderedPairs
                        .getPairs().length,
                        new RawVISUALID(visualID.value()), GLXDirectModeInit.glxVisualTypeToXVisualClass(config.visualType).ordinal(),
                        (config.renderType & 1) != 0 ? 1 : 0, config.redBits,
                        config.greenBits, config.blueBits, config.alphaBits, config.accumRedBits,
                        config.accumGreenBits, config.accumBlueBits, config.accumAlphaBits,
                        config.doubleBufferMode, config.stereoMode, config.rgbBits, config.depthBits,
                        config.stencilBits, config.numAuxBuffers, config.level, unorderedPairs
                        .getPairs()));
            } // next config with visual.
        });

        // The config count is list.size(), so three visited configs produce a reply announcing 3
        // followed by the three configs in visiting order.
        sendReply(new RawGLXGetVisualConfigsReply(getClientIndex(), getSequenceNumber(), list.size(),
                44-4, // fixed value sent in the reply length field
        list.toArray(new RawVisualConfig[0])));
    }
}
