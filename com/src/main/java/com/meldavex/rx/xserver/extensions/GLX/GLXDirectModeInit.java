/*
 * Builds the GLX data for a screen: it creates a fixed set of framebuffer configs, gives each
 * config an X visual, and packs configs, visual IDs and index order into a GLXScreenData. Three
 * groups of eight configs are made (24-bit, 32-bit, and 32-bit reserved for depth-32 core
 * visuals), taking IDs from ConfigIDGenerator in creation order. Each core visual then claims at
 * most one still-free config by score, and every config left over gets a new reserved visual from
 * VisualAllocator. Both steps share an int array indexed like the config list, in which 0 marks a
 * config that has no visual yet.
 */
package com.meldavex.rx.xserver.extensions.GLX;

import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXFBConfig;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXScreenData;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GLXDirectModeInit
{
    // GLX visual type values
    private static final int GLX_TRUE_COLOR = 0x8002;
    private static final int GLX_DIRECT_COLOR = 0x8003;
    private static final int GLX_PSEUDO_COLOR = 0x8004;
    private static final int GLX_STATIC_COLOR = 0x8005;
    private static final int GLX_GRAY_SCALE = 0x8006;
    private static final int GLX_STATIC_GRAY = 0x8007;

    interface ConfigIDGenerator { XID nextID(); }
    /**
     * Supplied by the caller so the visual IDs created here come from the same source as other
     * visuals.
     */
    interface VisualAllocator
    {
        Visual allocateVisual(int depth, VisualClass visualClass, BufferedImageType bufferedImageType, boolean reserveVisual);
    }

    // Result of processing visuals for GLX configs
    private static class SetupVisualsResult
    {
        /**
         * Filled in the same order as the configs, so entry i is the visual ID of config i.
         */
        final List<XID> configVisualIDs = new ArrayList<XID>();
        /**
         * Core-visual matches come first, in the order of the core visuals, followed by the
         * indexes of configs that got new visuals, in ascending order.
         */
        final List<Integer> configIndexesWithVisual;

        SetupVisualsResult(int[] configVisualIDs, List<Integer> configIndexesWithVisual)
        {
            for (int xid : configVisualIDs) {
                this.configVisualIDs.add(new XID(xid));
            }
            this.configIndexesWithVisual = configIndexesWithVisual;
        }
    }

    @NotNull
    static GLXScreenData createScreenData(Iterable<Visual> coreVisuals, ConfigIDGenerator idGenerator, VisualAllocator visualAllocator)
    {
        List<GLXFBConfig> allConfigs = createAllGLXConfigs(idGenerator);
        // The size is passed separately because the array of visual IDs has to be allocated before
        // any config is visited.
        SetupVisualsResult setupVisualsResult = setupVisualsForGLXConfigs(allConfigs, allConfigs.size(), coreVisuals, visualAllocator);
        return new GLXScreenData(allConfigs, setupVisualsResult.configVisualIDs, setupVisualsResult.configIndexesWithVisual);
    }

    /**
     * configVisualIDs[i] holds the visual ID for config i in allConfigs.
     * A value of 0 means no visual has been assigned to that config yet.
     */
    private static SetupVisualsResult setupVisualsForGLXConfigs(Iterable<GLXFBConfig> allConfigs, int numConfigs, Iterable<Visual> coreVisuals, VisualAllocator visualAllocator)
    {
        int[] configVisualIDs = new int[numConfigs];

        // Core X visuals are matched first, the remaining configs get newly allocated visuals.
        List<Integer> configIndexesWithVisual = setupCoreVisualFBConfigs(allConfigs, configVisualIDs, coreVisuals);
        addVisualsForFBConfigs(allConfigs, configIndexesWithVisual, configVisualIDs, visualAllocator);

        return new SetupVisualsResult(configVisualIDs, configIndexesWithVisual);
    }

    // Associate configs with existing core X visuals when we have a reasonable match
    private static List<Integer> setupCoreVisualFBConfigs(Iterable<GLXFBConfig> allConfigs, int[] configVisualIDs, Iterable<Visual> coreVisuals)
    {
        List<Integer> configIndexesWithVisual = new ArrayList<Integer>();
        for (Visual visual : coreVisuals) {
            // Writing the visual ID makes the config non-zero, so later core visuals skip it; two
            // core visuals never share a config.
            int bestConfigIndex = findBestFBConfigForVisual(visual, allConfigs, configVisualIDs);
            if (bestConfigIndex != -1) {
                configIndexesWithVisual.add(bestConfigIndex);
                configVisualIDs[bestConfigIndex] = visual.getXID().value();
            }
        }
        return configIndexesWithVisual;
    }

    // Find the best matching FBConfig for the given Visual
    private static int findBestFBConfigForVisual(Visual visual, Iterable<GLXFBConfig> allConfigs, int[] configVisualIDs)
    {
        // A qualifying config scores at least 1, so it always beats the initial 0; on a tie the
        // earlier config wins because only a strictly greater score replaces the best.
        int bestScore = 0;
        int bestConfigIndex = -1;
        int i = 0;
        for (GLXFBConfig config : allConfigs) {
            // Masks and class must match, with no accumulation or sample buffers. A depth-32
            // visual needs a reserved config with 32 rgb bits that is not sRGB-capable, and a
            // depth-24 visual may not take a reserved config. The class mapping is evaluated only
            // after the earlier tests pass, and it throws for an unmapped class.
            if (configVisualIDs[i] == 0 &&
                    config.redMask == visual.getRedMask() &&
                    config.blueMask == visual.getBlueMask() &&
                    config.greenMask == visual.getGreenMask() &&
                    config.accumBlueBits == 0 &&
                    config.accumGreenBits == 0 &&
                    config.accumRedBits == 0 &&
                    config.accumAlphaBits == 0 &&
                    config.visualRating == 0x8000 &&
                    config.sampleBuffers == 0 &&
                    config.visualType == xVisualClassToGLXVisualType(visual.getVisualClass()) &&
                    (config.rgbBits == 32 || visual.getDepth() != 32) &&
                    (config.sRGBCapable != 1 || visual.getDepth() != 32) &&
                    !(!config.isReservedFor32bitVisual && visual.getDepth() == 32) &&
                    !(config.isReservedFor32bitVisual && visual.getDepth() == 24)
                    ) {
                // Weighted preference: swap method, double buffering, depth, stencil, alpha.
                int score = 1;
                // Example: a double-buffered 32-bit config with depth 24 and stencil 8 scores
                // 1+64+16+8+4+2 = 95, while a single-buffered 24-bit config with no depth or
                // stencil scores 1.
                if (config.swapMethod == 0x8063)
                    score += 64;
                if (config.swapMethod == 0x8061)
                    score += 32;
                if (config.doubleBufferMode > 0)
                    score += 16;
                if (config.depthBits > 0)
                    score += 8;
                if (config.stencilBits > 0)
                    score += 4;
                if (config.alphaBits > 0)
                    score += 2;

                if (score > bestScore) {
                    bestScore = score;
                    bestConfigIndex = i;
                }
            }
            ++i;
        }
        return bestConfigIndex;
    }

    // Allocate a new visual for every config that did not match a core X visual
    private static void addVisualsForFBConfigs(Iterable<GLXFBConfig> allConfigs, List<Integer> configIndexesWithVisual, int[] configVisualIDs, VisualAllocator visualAllocator)
    {
        int i = 0;
        for (GLXFBConfig config : allConfigs) {
            // Configs already claimed by a core visual keep that visual; the index still advances
            // so it stays aligned with the array.
            if (configVisualIDs[i] != 0) {
                ++i;
                continue;
            }
            int depth;
            BufferedImageType imageType;
            // Reserved configs get depth-32 ARGB visuals. Other configs get depth 24, and a 32-bit
            // config then uses a CUSTOM image type rather than INT_RGB.
            if (config.isReservedFor32bitVisual) {
                depth = 32;
                imageType = BufferedImageType.INT_ARGB;
            } else {
                depth = 24;
                imageType = (32 == config.rgbBits) ? BufferedImageType.CUSTOM : BufferedImageType.INT_RGB;
            }
            // The final true asks the allocator to reserve the new visual; the class mapping
            // throws if the config's visual type is unknown.
            Visual visual = visualAllocator.allocateVisual(depth, glxVisualTypeToXVisualClass(config.visualType), imageType, true);
            configVisualIDs[i] = visual.getXID().value();
            configIndexesWithVisual.add(i);   // Store index of this config as referencing extended visual.

            ++i;
        }
    }

    /**
     * Maps an X visual class to the matching GLX visual type constant and throws for any class it
     * does not list.
     */
    private static int xVisualClassToGLXVisualType(VisualClass visualClass)
    {
        switch (visualClass) {
            case TrueColor:
                return GLX_TRUE_COLOR;

            case DirectColor:
                return GLX_DIRECT_COLOR;

            case StaticGray:
                return GLX_STATIC_GRAY;

            case GrayScale:
                return GLX_GRAY_SCALE;

            case StaticColor:
                return GLX_STATIC_COLOR;

            case PseudoColor:
                return GLX_PSEUDO_COLOR;

            default:
                throw new RuntimeException("unhandled visual class");
        }
    }

    /**
     * Inverse of xVisualClassToGLXVisualType; any value other than the six GLX constants throws.
     */
    public static VisualClass glxVisualTypeToXVisualClass(int visualType)
    {
        switch (visualType) {
            case GLX_TRUE_COLOR:
                return VisualClass.TrueColor;

            case GLX_DIRECT_COLOR:
                return VisualClass.DirectColor;

            case GLX_STATIC_GRAY:
                return VisualClass.StaticGray;

            case GLX_GRAY_SCALE:
                return VisualClass.GrayScale;

            case GLX_STATIC_COLOR:
                return VisualClass.StaticColor;

            case GLX_PSEUDO_COLOR:
                return VisualClass.PseudoColor;

            default:
                throw new RuntimeException("unhandled GLX visual type");
        }
    }

    private static List<GLXFBConfig> createAllGLXConfigs(ConfigIDGenerator idGenerator)
    {
        // This order fixes config indexes and ID order, and through tie-breaking it favors earlier
        // groups when scores are equal.
        List<GLXFBConfig> configs = new ArrayList<GLXFBConfig>();
        configs.addAll(createFBConfigs(idGenerator, 24, false));
        configs.addAll(createFBConfigs(idGenerator, 32, false));
        configs.addAll(createFBConfigs(idGenerator, 32, true)); // Configs reserved for core X 32 bit depth visuals
        return configs;
    }

    private static List<GLXFBConfig> createFBConfigs(ConfigIDGenerator idGenerator, int pixelBits, boolean isReservedFor32bitVisual)
    {
        List<GLXFBConfig> configs = new ArrayList<GLXFBConfig>();
        // The loops give 2 x 2 x 2 = 8 configs per call, in the order (depth 0, stencil 0,
        // single), (0, 0, double), (0, 8, single) and so on, using one ID each.
        for (int depthBits : new int[]{0, 24}) {
            for (int stencilBits : new int[]{0, 8}) {
                for (boolean isDoubleBuffered : new boolean[]{false, true}) {
                    configs.add(createFBConfig(idGenerator.nextID(), pixelBits, depthBits, stencilBits, isDoubleBuffered, isReservedFor32bitVisual));
                }
            }
        }
        return configs;
    }

    private static GLXFBConfig createFBConfig(XID id, int pixelBits, int depthBits, int stencilBits, boolean isDoubleBuffered, boolean isReservedFor32bitVisual)
    {
        int doubleBufferMode = isDoubleBuffered ? 1 : 0;
        int stereoMode = 0;
        int redBits = 8;
        int greenBits = 8;
        int blueBits = 8;
        // With 32 pixel bits a config gets 8 alpha bits, an alpha mask and rgbBits 32; with 24 it
        // gets no alpha and rgbBits 24.
        int alphaBits = (32 == pixelBits) ? 8 : 0;
        int redMask = 0x00FF0000;
        int greenMask = 0x0000FF00;
        int blueMask = 0x000000FF;
        int alphaMask = (32 == pixelBits) ? 0xFF000000 : 0x0;
        int rgbBits = 24 + alphaBits;
        int accumRedBits = 0;
        int accumGreenBits = 0;
        int accumBlueBits = 0;
        int accumAlphaBits = 0;
        int numAuxBuffers = 0;
        int level = 0;
        int visualType = GLX_TRUE_COLOR;
        int visualRating = 0x8000;
        int transparentPixel = 0x8000;
        int transparentRed = -1;
        int transparentGreen = -1;
        int transparentBlue = -1;
        int transparentAlpha = -1;
        int transparentIndex = 0;
        int sampleBuffers = 0;
        int samples = 0;
        int renderType = 1;
        int drawableType = 7;
        int maxPbufferWidth = 0;
        int maxPbufferHeight = 0;
        int maxPbufferPixels = 0;
        int optimalPbufferWidth = 0;
        int optimalPbufferHeight = 0;
        // Reserved configs are placed in select group 1 and all others in group 0.
        int visualSelectGroup = isReservedFor32bitVisual ? 1 : 0;
        // A swap method is set only for double-buffered configs, which is what the first score
        // bonus in findBestFBConfigForVisual looks for.
        int swapMethod = isDoubleBuffered ? 0x8063 : 0x0;
        int bindToTextureRgb = 1;
        int bindToTextureRgba = 1;
        int bindToMipmapTexture = 0;
        int bindToTextureTargets = 7;
        int yInverted = 1;
        int sRGBCapable = 0;

        return new GLXFBConfig(isReservedFor32bitVisual, id, doubleBufferMode, stereoMode, redBits, greenBits, blueBits, alphaBits,
                redMask, greenMask, blueMask, alphaMask, rgbBits, accumRedBits, accumGreenBits, accumBlueBits, accumAlphaBits,
                depthBits, stencilBits, numAuxBuffers, level, visualType, visualRating, transparentPixel, transparentRed,
                transparentGreen, transparentBlue, transparentAlpha, transparentIndex, sampleBuffers, samples, renderType,
                drawableType, maxPbufferWidth, maxPbufferHeight, maxPbufferPixels, optimalPbufferWidth, optimalPbufferHeight,
                visualSelectGroup, swapMethod, bindToTextureRgb, bindToTextureRgba, bindToMipmapTexture, bindToTextureTargets,
                yInverted, sRGBCapable);
    }
}
