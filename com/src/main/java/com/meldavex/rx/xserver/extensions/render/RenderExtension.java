package com.meldavex.rx.xserver.extensions.render;

import com.meldavex.rx.identifiable.definition.ColormapPolicyType;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawINDEXVALUE;
import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Depth;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.colormap.AllocOnCreate;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.ColormapBaseIndexed;
import com.meldavex.rx.xserver.dix.colormap.ColormapException;
import com.meldavex.rx.xserver.dix.colormap.XColorItem;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor.ADisplayCursor;
import com.meldavex.rx.xserver.dix.structures.ColormapID;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.visual.PixelSpec;
import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.render.cursor.RenderDisplayCursor;
import com.meldavex.rx.xserver.extensions.render.filter.FilterNameAndID;
import com.meldavex.rx.xserver.extensions.render.filter.RenderFilterAlias;
import com.meldavex.rx.xserver.extensions.render.filter.RenderFilterBase;
import com.meldavex.rx.xserver.extensions.render.filter.RenderFilterBilinear;
import com.meldavex.rx.xserver.extensions.render.filter.RenderFilterConvolution;
import com.meldavex.rx.xserver.extensions.render.filter.RenderFilterNearest;
import com.meldavex.rx.xserver.extensions.render.structures.PictFormatID;
import com.meldavex.rx.xserver.extensions.render.structures.PictType;
import com.meldavex.rx.xserver.extensions.render.structures.Subpixel;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.PictFormInfoDirect;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.PictFormInfoIndexed;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenderExtension extends Extension
{
    /**
     * The number of pixels a depth 8 colormap is assumed to have.
     */
    private static final int DEPTH8_PIXELS = 256;

    /**
     * The number of pixels a depth 6 colormap is assumed to have.
     */
    private static final int DEPTH6_PIXELS = 64;

    /**
     * The available formats.
     */
    @NotNull
    private final Map<PictFormatID, IPictFormInfo> formats = new TreeMap<>();

    /**
     * This is set either by retrieveFormats or by initRequiredFormats. It is null before init and
     * after reset.
     */
    @Nullable
    private IPictFormInfo argbFormat = null;

    @Nullable
    private IPictFormInfo a8Format = null;

    /**
     * Screen data for each screen in the XServer.
     */
    @NotNull
    private final List<RenderScreenData> screens = new ArrayList<>();

    /**
     * Available filters.
     */
    @NotNull
    private final List<FilterNameAndID> filters = new ArrayList<>();

    public RenderExtension(final boolean secure, @NotNull final IExtensionMap extMap)
    {
        super(ExtensionDefinition.Render.getOpCode(), extMap, secure);
    }


    public List<RenderScreenData> getScreenData()
    {
        // This is a read-only view, not a copy, so it reflects later init or reset.
        return Collections.unmodifiableList(screens);
    }

    @NotNull
    public Collection<IPictFormInfo> getFormats()
    {
        return Collections.unmodifiableCollection(formats.values());
    }

    public void init(@NotNull final XServer server)
    {
        final Client serverClient = server.getClientManager().getServerClient();
        // retrieveFormats must run first, or the required formats would be allocated twice. The
        // required formats must exist before screen formats so that matching visuals reuse them.
        retrieveFormats(serverClient);
        initRequiredFormats(serverClient);
        initScreenFormats(server, serverClient);
        initFilters();
    }

    @Override
    public void reset()
    {
        // Free up pixmaps and unwrap screens
        for (RenderScreenData screenData : screens)
        {
            // The cursor is unwrapped and the pixmaps freed before the lists are cleared, since
            // the lists are the only references used here.
            screenData.displayCursorDecorator.unwrap();

            for (RenderDepthData depthData : screenData.depths)
            {
                screenData.screen.destroyPixmap(depthData.solidFillPixmap);
            }
        }

        // After this point getARGBFormat and getA8Format return null, or fail their asserts, until
        // init runs again.
        formats.clear();
        argbFormat = null;
        a8Format = null;
        screens.clear();
        filters.clear();
    }

    public IPictFormInfo getFallbackFormat(@NotNull final IScreen screen)
    {
        // This throws IndexOutOfBoundsException for a screen number never added by init.
        return screens.get(screen.getMyNum()).fallbackFormat;
    }

    public Pixmap getSolidFillPixmap(@NotNull final IScreen screen, final int depth)
    {
        for (RenderDepthData depthData : screens.get(screen.getMyNum()).depths)
        {
            if (depthData.depth == depth)
            {
                return depthData.solidFillPixmap;
            }
        }

        // Only depths from screen.getAllowedDepths() have a solid-fill pixmap.
        throw new IllegalStateException("Invalid screen + depth combination: " + screen.getMyNum() + ", "  + depth);
    }

    @NotNull
    public IPictFormInfo getARGBFormat()
    {
        // With assertions off, this returns null before init or after reset.
        assert (argbFormat != null);

        return argbFormat;
    }

    @NotNull
    public IPictFormInfo getA8Format()
    {
        assert (a8Format != null);
        return a8Format;
    }


    /**
     * Retrieves existing formats from the server.
     */
    private void retrieveFormats(@NotNull final Client serverClient)
    {
        // Find all available formats and make note of them here
        IResourceType pictFormInfoType = serverClient.getXserver().getGlobals().getResourceTypeManager().rtRenderPictFormInfo;
        List<Resource> pictFormInfos = serverClient.getResourceManager().lookupAllByType(pictFormInfoType);
        for (Resource r : pictFormInfos)
        {
            // The TreeMap orders formats by ID, so the find methods return the first match in ID
            // order.
            formats.put((PictFormatID) r.getXID(), (IPictFormInfo) r.getValue());
            if (r.getValue() instanceof PictFormInfoDirect)
            {
                PictFormInfoDirect formInfo = (PictFormInfoDirect)r.getValue();
                if (formInfo.getDirectFormat().equals(PixelSpec.DIRECT_A8))
                {
                    a8Format = formInfo;
                }
                if (formInfo.getDirectFormat().equals(PixelSpec.DIRECT_A8R8G8B8))
                {
                    argbFormat = formInfo;
                }
            }

        }

        // Make sure I got either all or nothing
        assert (a8Format == null) == (argbFormat == null);
    }

    /**
     * Initializes the required formats, allocating their IDs with a fake client id of the server client.
     * Does nothing if the formats already exist.
     * @param serverClient The server client
     */
    private void initRequiredFormats(@NotNull final Client serverClient)
    {
        // The assert in retrieveFormats keeps a8 and argb present together. So if a8 exists, all
        // six required formats from an earlier init are assumed to be registered already.
        if (a8Format != null)
            return;     // Already set up


        // Allocate the a1 format
        PictFormatID xid = new PictFormatID(serverClient.getResourceManager().getFakeClientID().value());
        // Each getFakeClientID call yields a new ID, so every format gets its own.
        savePictFormat(serverClient, xid, new PictFormInfoDirect(xid, PixelSpec.DIRECT_A1));

        // Allocate the a4 format
        xid = new PictFormatID(serverClient.getResourceManager().getFakeClientID().value());
        savePictFormat(serverClient, xid, new PictFormInfoDirect(xid, PixelSpec.DIRECT_A4));

        // Allocate 'alpha'
        // The ID a8Format
        xid = new PictFormatID(serverClient.getResourceManager().getFakeClientID().value());
        a8Format = new PictFormInfoDirect(xid, PixelSpec.DIRECT_A8);
        savePictFormat(serverClient, xid, a8Format);

        // Allocate 'rgb'
        xid = new PictFormatID(serverClient.getResourceManager().getFakeClientID().value());
        savePictFormat(serverClient, xid, new PictFormInfoDirect(xid, PixelSpec.DIRECT_R8G8B8));

        // Allocate 'argbFormat'
        xid = new PictFormatID(serverClient.getResourceManager().getFakeClientID().value());
        argbFormat = new PictFormInfoDirect(xid, PixelSpec.DIRECT_A8R8G8B8);
        savePictFormat(serverClient, xid, argbFormat);

        // Allocate 'bgr'
       xid = new PictFormatID(serverClient.getResourceManager().getFakeClientID().value());
       savePictFormat(serverClient, xid, new PictFormInfoDirect(xid, PixelSpec.DIRECT_B8G8R8));
    }


    /**
     * The resource manager and the local map must stay in step, because retrieveFormats rebuilds
     * the map from the resources.
     */
    private void savePictFormat(@NotNull final Client serverClient, final PictFormatID result, final IPictFormInfo formInfo)
    {
        IResourceType resourceType = serverClient.getXserver().getGlobals().getResourceTypeManager().rtRenderPictFormInfo;
        serverClient.getResourceManager().addResource(new Resource(serverClient, result, resourceType, formInfo));
        formats.put(result, formInfo);
    }

    /**
     * Walks through the screens in the server, looking for existing formats that match each visual. If no such format is found, a new one is
     * allocated and saved in a resource under a fake client id of the server client.
     * @param server The server
     * @param serverClient The server client
     */
    private void initScreenFormats(@NotNull final XServer server, @NotNull final Client serverClient)
    {
        for (IScreen screen : server.getGlobals().getScreenManager().getScreens())
        {
            // Set the render data structure
            BufferedImageType preferredType = screen.getSettings().getPreferredImageType();

            // Determine the formats on the screen
            List<RenderDepthData> depths = new ArrayList<>();
            IPictFormInfo fallbackFormat = null;
            Subpixel subPixel = Subpixel.Unknown; // Subpixel order is not detected
            for (Depth depth : screen.getAllowedDepths())
            {
                List<RenderVisualData> visuals = new ArrayList<>();
                for (Visual visual : depth.getVisuals())
                {
                    // Find matching screenformat, or allocate a new one
                    PictFormatID format = findOrAddFormat(serverClient, screen, visual);

                    // The fallback format is the last visual of the preferred image type, or else the root visual's format
                    RenderVisualData visualData = new RenderVisualData(visual, format);
                    visuals.add(visualData);
                    // && binds tighter than ||. Every visual of the preferred image type
                    // overwrites the fallback, so the last one wins. The root visual counts only
                    // while no fallback is set yet.
                    if (visual.getBufferedImageType() == preferredType || fallbackFormat == null && visual == screen.getRootVisual())
                    {
                        fallbackFormat = formats.get(format);
                    }
                }

                // A one by one pixmap of this depth, used for solid fills
                depths.add(new RenderDepthData(depth.getDepth(), visuals, screen.createPixmap(1, 1, depth.getDepth(), true)));
            }


            // Wrap display cursor
            ADisplayCursor dcDecorator = new RenderDisplayCursor(screen.getDisplayCursorChain());
            // This wrap is undone in reset. A later init wraps again.
            dcDecorator.wrap();

            // Add the screen data to the master list
            assert (fallbackFormat != null);

            // The list position must equal screen.getMyNum(), which getFallbackFormat and
            // getSolidFillPixmap index by. That holds only if getScreens returns screens in number
            // order.
            screens.add(new RenderScreenData(screen, depths, fallbackFormat, subPixel, dcDecorator));
        }
    }


    /**
     * Walk through all formats looking for the matching format.  If no format was found, a new one is created.
     *
     * @return The ID of the format that matched the visual, or an ID that was newly created for this screen+visual combo but that
     * now points to a 'new' format suitable for this screen + visual combo.
     */
    @Nullable
    private PictFormatID findOrAddFormat(@NotNull final Client serverClient, @NotNull final IScreen screen, @NotNull final Visual visual)
    {
        PictFormatID result;

        if (visual.getVisualClass().isDirect())
        {
            PixelSpec directFormat = visual.getPixelSpec();

            // Direct formats are shared by depth and pixel spec. A visual that matches a format
            // from retrieveFormats or initRequiredFormats reuses that ID.
            result = findDirectFormat(visual.getDepth(), directFormat);
            if (result == null)
            {
                result = new PictFormatID(serverClient.getResourceManager().getFakeClientID().value());

                // Add the format to client's resource
                IPictFormInfo formInfo = new PictFormInfoDirect(result, directFormat);
                savePictFormat(serverClient, result, formInfo);
            }
        }
        else
        {
            // Indexed formats are matched by visual identity, so each indexed visual gets its own
            // format and colormap.
            result = findIndexedFormat(visual);

            if (result == null)
            {
                result = new PictFormatID(serverClient.getResourceManager().getFakeClientID().value());

                // Add the format to client's resource
                ColormapBaseIndexed colormap = (ColormapBaseIndexed)getColormapForVisual(screen, visual, serverClient);
                int[] pixels = initIndexed(colormap);
                RawINDEXVALUE[] pixelMap = buildPixelMap(colormap, pixels);

                IPictFormInfo formInfo = new PictFormInfoIndexed(result, visual.getDepth(), colormap, pixelMap);
                savePictFormat(serverClient, result, formInfo);
            }
        }
        return result;
    }


    /**
     * Walk through all formats looking for the matching direct format
     */
    @Nullable
    private PictFormatID findDirectFormat(final int depth, final PixelSpec directFormat)
    {
        for (IPictFormInfo formatInfo : formats.values())
        {
            if (formatInfo.getDepth() == depth && formatInfo.getType() == PictType.Direct)
            {
                if (formatInfo.getDirectFormat().equals(directFormat))
                    return formatInfo.getID();
            }
        }

        return null;
    }

    /**
     * Walk through all formats looking for the matching indexed format for the given visual.
     */
    @Nullable
    private PictFormatID findIndexedFormat(@NotNull final Visual visual)
    {
        for (IPictFormInfo formatInfo : formats.values())
        {
            if (formatInfo.getDepth() == visual.getDepth() && formatInfo.getType() == PictType.Indexed)
            {
                if (((PictFormInfoIndexed)formatInfo).getColormap().getVisual() == visual)
                    return formatInfo.getID();
            }
        }

        return null;
    }

    /** Determines and returns the colormap to use for the given visual. If the visual is the rootVisual, the default colormap
     * for the screen is returned.  Otherwise a new colormap is created.
     *
     * @param screen The screen on which the visual exists
     * @param visual The visual for which we wish to determine the best colormap
     * @param client The client, used when creating a new colormap.
     * @return The best colormap for this visual
     */
    @NotNull
    private Colormap getColormapForVisual(@NotNull final IScreen screen, @NotNull final Visual visual, @NotNull final Client client)
    {
        // The root visual shares the screen's default colormap. Every other indexed visual gets a
        // fresh colormap under a new fake ID, with nothing preallocated.
        if (visual == screen.getRootVisual())
            return screen.getDefColormap();

        ColormapID colormapID = new ColormapID(client.getResourceManager().getFakeClientID().value());
        return screen.getColormapManager().createColormap(visual, colormapID, AllocOnCreate.AllocNone, client, false);
    }

    /**
     * Builds and returns the pixels that should back an indexed format.
     * @return The allocated pixels for a dynamic visual, or all pixels of the colormap for a static visual.
     */
    @NotNull
    private int[] initIndexed(@NotNull final ColormapBaseIndexed colormap)
    {
        int[] result;
        // Dynamic classes allocate a cube and ramp. Static classes map every entry 0 to max-1 to
        // itself.
        if (colormap.getVisual().getVisualClass().isDynamic())
            result = allocateRenderColors(colormap);
        else
        {
            // for static visuals, keep all pixels
            result = new int[colormap.getVisual().getMaxColormapEntries()];
            for (int pixel = 0; pixel < result.length; pixel++)
                result[pixel] = pixel;
        }

        return result;
    }

    /**   Attempts to allocate a color cube + gray ramp in the given colormap.
     * Depending on the visual, the policy and the size of the colormap, the returned pixels will
     * either have just grays or a restricted-depth color cube plus grays.
     */
    @NotNull
    private int[] allocateRenderColors(@NotNull final ColormapBaseIndexed colormap)
    {
        final boolean isPseudoColor = colormap.getVisual().getVisualClass() == VisualClass.PseudoColor;

        // Figure out how many intensities we'll need
        ColormapPolicyType policy = determinePolicy(colormap);
        // The counts fix how many intensities are used per channel and for the ramp.
        CubeGrayCounts counts = computeCubeAndGrayCounts(colormap.getAvailablePixels(), isPseudoColor, policy);

        // For each of the required shades of gray and shades for red, green, blue,
        // we allocate the color

        List<Integer> allocated = new ArrayList<>();
        for (int red = 0; red < counts.cube; red++)
        {
            final int xRed = counts.getColorIntensity(red);

            for (int green = 0; green < counts.cube; green++)
            {
                final int xGreen = counts.getColorIntensity(green);

                for (int blue = 0; blue < counts.cube; blue++)
                {
                    final int xBlue = counts.getColorIntensity(blue);

                    allocateColor(colormap, allocated, xRed, xGreen, xBlue);
                }
            }
        }

        for (int gray = 0; gray < counts.gray; gray++)
        {
            final int xRed  = counts.getGrayIntensity(gray);
            allocateColor(colormap, allocated, xRed, xRed, xRed);
        }

        // Now we convert the list of pixels to an array we can return
        int[] result = new int[allocated.size()];
        int i = 0;
        for (Integer pixel : allocated)
        {
            result[i] = pixel;
            i++;
        }

        // The pixels are sorted into ascending order. buildPixelMap pairs pixels[i] with the i-th
        // queried color, so it relies on this same array.
        Arrays.sort(result);
        return result;
    }

    /**
     * Allocates the given color and adds the pixel to the list if it is not already there.
     */
    private void allocateColor(@NotNull final ColormapBaseIndexed colormap, @NotNull final List<Integer> allocated, final int xRed, final int xGreen, final int xBlue)
    {
        Client serverClient = colormap.getServer().getClientManager().getServerClient();
        XColorItem item;
        try
        {
            item = colormap.allocColor(serverClient, new XRGB(xRed, xGreen, xBlue));
            Integer pixel = (int)item.getPixel();
            // The same pixel can come back for more than one request, so each pixel is kept once.
            // Because of this, the result may be shorter than cube³ + gray.
            if (!allocated.contains(pixel))
                allocated.add(pixel);
        }
        catch (ColormapException e)
        {
            // Any allocation failure aborts format setup as an unchecked exception.
            throw new IllegalStateException("Failed to allocate a color", e);
        }
    }

    /**
     * Computes the size of the color cube and the number of grays.
     * @param availPixels The number of pixels available in the colormap
     * @param pseudoColor If true, this is a PseudoColor visual (which means a color cube might apply for the ALL policy)
     * @param policy The colormap policy to apply
     * @return The cube size and gray count.
     */
    @NotNull
    public static CubeGrayCounts computeCubeAndGrayCounts(final int availPixels, final boolean pseudoColor, @NotNull final ColormapPolicyType policy)
    {
        int cube;
        int gray;

        switch (policy)
        {
            case MONO:
                cube = 0;
                gray = 2; // Black and white aka "Mono"
                break;
            case GRAY:
                cube = 0;
                gray = 13; // 13 shades of gray
                break;
            case COLOR:
                cube = 4;
                gray = 13; // 13 shades of gray
                break;
            case ALL:
                /* potentially full-color */
                if (pseudoColor)
                {
                    // Sample: 256 pixels on PseudoColor give cbrt 6.35, so cube is 6 (216 colors).
                    // The leftover 40 pixels divided by 5 give 8, so gray is 9 * 5 + 1 = 46. A
                    // result of 1 is forced to 0 because a one-entry cube is a single color, and
                    // the divisor cube - 1 below would be zero. This happens for 1 to 7 pixels.
                    cube = (int)(Math.cbrt(availPixels));
                    if (cube == 1)
                        cube = 0;
                }
                else
                    cube = 0;

                if (cube == 0)
                    gray = availPixels;
                else
                {
                    int temp = availPixels - cube * cube * cube;
                    temp /= (cube - 1);
                    // Gray is always a multiple of (cube - 1) plus one, so the ramp has 46 entries
                    // for a 6-cube. With 0 available pixels and no cube, gray is 0 and nothing is
                    // allocated.
                    gray = (temp+1) * (cube - 1) + 1;
                }
                break;
            default:
                // DEFAULT, or any other unlisted policy, must first be resolved by
                // determinePolicy, because this public method has no colormap from which to derive
                // one.
                throw new IllegalStateException("'Default' policy should have been determined by now");
        }

        return new CubeGrayCounts(cube, gray);
    }

    /**
     * Determine which policy to apply for the given colormap.
     */
    protected ColormapPolicyType determinePolicy(@NotNull final ColormapBaseIndexed colormap)
    {
        ColormapPolicyType policy;
        // Policy derivation uses the visual's maximum entries, not what is free.
        int colormapEntries = colormap.getVisual().getMaxColormapEntries();
        boolean isPseudoColor = colormap.getVisual().getVisualClass() == VisualClass.PseudoColor;

        if (colormap.isScreenDefault())
        {
            policy = colormap.getServer().getSettings().getRenderExtension().getColormapPolicy();
            if (policy == ColormapPolicyType.DEFAULT)
            {
                // Based on visual and its depth, we derive the policy
                if (colormapEntries >= DEPTH8_PIXELS && isPseudoColor)
                    policy = ColormapPolicyType.COLOR;
                else if (colormapEntries >= DEPTH6_PIXELS)
                    policy = ColormapPolicyType.GRAY;
                else
                    policy = ColormapPolicyType.MONO;
            }

            // Sanity check: We reduce the policy until it
            // fits in the available pixels.
            while (policy.pixelsNeeded() > colormap.getAvailablePixels())
                policy = policy.weaken();

        }
        else
        {
            // Private colormaps use all available entries
            policy = ColormapPolicyType.ALL;
        }
        return policy;
    }

    /**
     * Builds the index values for the allocated pixels from their colors in the colormap
     */
    @NotNull
    private RawINDEXVALUE[] buildPixelMap(@NotNull final Colormap pColormap, @NotNull final int[] pixels)
    {
        List<XRGB> colors;
        RawINDEXVALUE[] result = new RawINDEXVALUE[pixels.length];

        try
        {
            colors = pColormap.queryColors(pixels);
        }
        catch (ColormapException e)
        {
            throw new RuntimeException("The pixels just allocated by Render could not be queried", e);
        }

        for (int i = 0; i < result.length; i++)
        {
            // This assumes queryColors returns exactly one color per pixel, in the order given.
            final XRGB color = colors.get(i);
            // Every index entry gets full alpha.
            result[i] = new RawINDEXVALUE(pixels[i], new RawCOLOR(color.getRed(), color.getGreen(), color.getBlue(), XRGB.MAXPROTOCOLINTENSITY));
        }

        return result;
    }

    /** Init filters and add them to the list
     */
    private void initFilters()
    {
        RenderFilterBase nearest = RenderFilterNearest.instance;
        filters.add(nearest);
        // Built-in IDs must equal their list positions, because getFilterID hands out the list
        // size. For example, the three aliases below get IDs 3, 4 and 5.
        assert (nearest.id == 0);

        RenderFilterBase bilinear = RenderFilterBilinear.instance;
        filters.add(bilinear);
        assert (bilinear.id == 1);

        RenderFilterBase convolution = RenderFilterConvolution.instance;
        filters.add(convolution);
        assert (convolution.id == 2);

        filters.add(new RenderFilterAlias("fast", getFilterID(), nearest));
        filters.add(new RenderFilterAlias("good", getFilterID(), bilinear));
        // "best" resolves to bilinear, not convolution.
        filters.add(new RenderFilterAlias("best", getFilterID(), bilinear));
    }

    /**
     * Returns the ID for the next filter to be added.
     */
    private short getFilterID()
    {
        // The ID equals the index the next filter will occupy, but only while filters are appended
        // and never removed.
        return (short)filters.size();
    }

    @Nullable
    public RenderFilterBase findFilter(final String name)
    {
        for (FilterNameAndID filterOrAlias : filters)
        {
            // Names match exactly, with case, and the first match in list order wins.
            if (filterOrAlias.name.equals(name))
            {
                return getFilterIfAlias(filterOrAlias);
            }
        }
        return null;
    }

    public RenderFilterBase getFilterIfAlias(@NotNull final FilterNameAndID filterOrAlias)
    {
        RenderFilterBase result;
        // This recurses, so an alias of an alias resolves to the base filter.
        if (filterOrAlias.isAlias())
            result = getFilterIfAlias(((RenderFilterAlias)filterOrAlias).aliasOf);
        else
            result = (RenderFilterBase)filterOrAlias;

        return result;
    }

    @NotNull
    public List<FilterNameAndID> getFilters()
    {
        return Collections.unmodifiableList(filters);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        if (!super.equals(obj))
            return false;

        RenderExtension that = (RenderExtension) obj;

        // Equality also depends on the screen, format and filter contents, which change across
        // init and reset. hashCode therefore changes with them.
        return filters.equals(that.filters) &&
                formats.equals(that.formats) &&
                screens.equals(that.screens) &&
                !(a8Format != null ? !a8Format.equals(that.a8Format) : that.a8Format != null) &&
                !(argbFormat != null ? !argbFormat.equals(that.argbFormat) : that.argbFormat != null);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + formats.hashCode();
        result = 31 * result + (argbFormat != null ? argbFormat.hashCode() : 0);
        result = 31 * result + (a8Format != null ? a8Format.hashCode() : 0);
        result = 31 * result + screens.hashCode();
        result = 31 * result + filters.hashCode();
        return result;
    }

}
