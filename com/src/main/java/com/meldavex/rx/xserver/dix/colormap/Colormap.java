package com.meldavex.rx.xserver.dix.colormap;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.request.RawFreeColorsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.screen.ColormapManager;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.ColormapID;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.WalkTree;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class that tracks state common to all colormap implementations.
 * Derived classes include {@link IndexedColormap} and {@link DirectColormap}.
 * A Colormap is immutable once it is created. The colormap state that changes is held in AllocationManager objects.
 */
public abstract class Colormap implements IHasXID, IResourceObject, Serializable {

    private static final int MAX_ALLOC_DEPTH = 12;

    /**
     * The XID of this colormap.
     */
    @NotNull
    protected final ColormapID mid;

    /**
     * The visual corresponding to this colormap.
     */
    @NotNull
    protected final Visual visual;

    /**
     * True if this colormap is the default installed on its screen.
     */
    protected final boolean screenDefault;

    /**
     * Type used for resources that free individual allocations.
     */
    @NotNull
    protected final IResourceType colormapEntryResourceType;

    /**
     * Flag that tracks the number of allocated pixels at colormap creation.
     */
    @NotNull
    protected final AllocOnCreate allocOnCreate;

    /**
     * Client which created this colormap.
     */
    @OmitFromEqualsAndHashCode
    private final Client client;

    /**
     * Manager of this colormap.
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    private final IScreen screen;
    @OmitFromEqualsAndHashCode
    protected final ColormapManager colormapManager;

    // TODO add unit tests for allocation/freeing.

    public Colormap(@NotNull IScreen screen, @NotNull ColormapID id, @NotNull Visual visual,
                    @NotNull AllocOnCreate alloc, Client requestClient, boolean isScreenDefault) {
        // TODO add unit tests for construction
        final ResourceTypeManager rtm = requestClient.getXserver().getGlobals().getResourceTypeManager();

        this.screen = screen;
        colormapManager = screen.getColormapManager();
        this.visual = visual;
        this.client = requestClient;
        this.mid = id;
        this.screenDefault = isScreenDefault;
        this.allocOnCreate = alloc;
        colormapEntryResourceType = rtm.rtCmapEntry;

        // Construction registers the colormap as a resource of the requesting client under its own
        // id, so requestClient must be non-null.
        final Resource colormapResource = new Resource(requestClient, mid, rtm.rtColormap, this);
        requestClient.addResource(colormapResource);
    }

    public final Client getClient() {
        return client;
    }

    @NotNull
    public final IScreen getScreen() {
        // TODO add unit tests
        return screen;
    }

    @NotNull
    public final Visual getVisual() {
        // TODO add unit tests
        return visual;
    }

    public final boolean isScreenDefault() {
        // TODO add unit tests
        return screenDefault;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // TODO add unit tests
        if (this == obj) return true;
        //noinspection SimplifiableIfStatement
        if (obj == null || getClass() != obj.getClass()) return false;

        Colormap colormap = (Colormap) obj;

        // The client, screen and colormap manager are left out, matching their
        // OmitFromEqualsAndHashCode marks. hashCode uses the same five fields.
        return screenDefault == colormap.screenDefault
                && allocOnCreate == colormap.allocOnCreate
                && colormapEntryResourceType.equals(colormap.colormapEntryResourceType)
                && mid.equals(colormap.mid)
                && visual.equals(colormap.visual);
    }

    @Override
    public int hashCode() {
        // TODO add unit tests
        int result = mid.hashCode();
        // This is the usual 31-multiplier combination over exactly the fields compared in equals.
        result = 31 * result + visual.hashCode();
        result = 31 * result + (screenDefault ? 1 : 0);
        result = 31 * result + allocOnCreate.hashCode();
        result = 31 * result + colormapEntryResourceType.hashCode();
        return result;
    }

    @Override
    public final XID getXID() {
        // TODO add unit tests
        return mid;
    }

// Other methods

    /**
     * <p>
     * <b>Corresponds to:</b> mivalidate.c functions miCopyAllocation</p>
     */
    protected static void copyAllocations(Client requestClient, AllocationManager srcMgr, AllocationManager dstMgr) {
        // TODO add unit tests
        // TODO consider a more efficient way to do this
        for (int pixel=0; pixel<srcMgr.allocations.length; pixel++) {
            // Only the cells held by requestClient are copied, and each one keeps its shared or
            // private kind.
            if (srcMgr.isAllocatedByClient(pixel, requestClient)) {
                dstMgr.allocate(pixel, requestClient, srcMgr.isAllocatedShared(pixel) ? AllocationType.Shared : AllocationType.Private);
            }
        }
    }

    /**
    // Allocate a shared color cell, this should handle the case where
    // the same color is asked for multiple times.
    //
     * <p>
     * <b>Corresponds to:</b> miAllocColor, AllocColor from mivalidate.c, colormap.h, xf86Cursor.c, gc.c</p>
     * @param requestClient
     * @param color The requested color. This object will be updated with the actual color returned if the color were on a real device (compensating for gamma correction, etc.).
     * @return the pixel value of the requested color
     */
    @NotNull
    public abstract XColorItem allocColor(Client requestClient, XRGB color) throws ColormapException;

    /**
     * <p>
     * <b>Corresponds to:</b> miAllocColorCells, AllocColorCells from mivalidate.c, colormap.h, xf86Cursor.c, gc.c</p>
     * @param requestClient
     * @param pixels
     * @param planeMasks
     * @param contiguous
     */
    public abstract void allocColorCells(Client requestClient, int[] pixels, int[] planeMasks, boolean contiguous) throws ColormapException;

    /**
     * <p>
     * <b>Corresponds to:</b> miAllocColorPlanes, AllocColorPlanes from mivalidate.c, colormap.h, xf86Cursor.c, gc.c</p>
     * @param requestClient
     * @param nColors
     * @param nReds
     * @param nGreens
     * @param contiguous
     */
    public abstract void allocColorPlanes(Client requestClient, int[] pixel, int nColors, int nReds, int nGreens, int[] masks, boolean contiguous) throws ColormapException;

    /**
     * <p>
     * <b>Corresponds to:</b> miCloneColormap, CloneColormap from mivalidate.c, colormap.h, xf86Cursor.c, gc.c</p>
     * @param newId new XID for the new colormap
     */
    public abstract void cloneForClient(Client requestClient, ColormapID newId);

    /**
     * <p>
     * <b>Corresponds to:</b> StoreColors from dix.c and xf86Cursor.c</p>
     * @param colorItems Contains the pixel values, the red, green, and blue values and a comp item that specifies which of red, green, and blue are to be modified.
     * @throws ColormapException Contains a list of error information for colors that could not be stored in this colormap.
     */
    public final void doStoreColors(XColorItem[] colorItems) throws ColormapException {
        // TODO: Add unit tests.
        if (isStatic()) {
            // Static colormaps are rejected before any item is examined, so nothing is stored and
            // no per-item errors are collected.
            throw new ColormapException("Cannot set colors on a static colormap", ErrorCode.BadAccess);
        }
        ColormapException colorError = new ColormapException();
        XColorItem[] goodItems;
        synchronized (colormapManager) {
            // Validation and manager updates happen under the colormap manager lock. The screen
            // update below runs outside it.
            goodItems = storeColors(colorItems, colorError);
        }
        // The manager has been updated, do the actual screen color setting:
        getScreen().storeColors(this, goodItems);
        if (colorError.isError()) {
            throw colorError;
        }
    }

    /**
     * Does not test for static colormaps. <p>
     * <b>Corresponds to:</b> miDirect and miIndexed functions miUninstallColormap, miResolveColor, miListInstalledColormaps</p>
     * @return True if this colormap may have its colors changed.
     */
    public final boolean isDynamic() {
        // TODO: add unit tests
        return getVisual().getVisualClass().isDynamic();
    }

    /**
     * <p>
     * <b>Corresponds to:</b> miStaticColor and miTrueColor functions miUninstallColormap, miResolveColor, miListInstalledColormaps</p>
     * @return True if this colormap cannot have its colors changed.
     */
    public final boolean isStatic() {
        // TODO: add unit tests
        return getVisual().getVisualClass().isStatic();
    }

    /**
     * <p>
     * <b>Corresponds to:</b> miIndexed functions miUninstallColormap, miResolveColor, miListInstalledColormaps</p>
     * @return True if this colormap uses the IndexedColormap implementation.
     */
    public final boolean isIndexed() {
        // TODO add unit tests
        return getVisual().getVisualClass().isIndexed();
    }

    /**
     * <p>
     * <b>Corresponds to:</b> miDirect and miIndexed functions miUninstallColormap, miResolveColor, miListInstalledColormaps</p>
     * @return True if this colormap uses the DirectColormap implementation.
     */
    public final boolean isDirect() {
        // TODO add unit tests
        return getVisual().getVisualClass().isDirect();
    }

    /**
     * [CALLED AFTER LOCKING THE COLORMAP]
     * <p>
     * <b>Corresponds to:</b> StoreColors from dix.c and xf86Cursor.c</p>
     * @param colorItems Contains the pixel values, the red, green, and blue values and a comp item that specifies which of red, green, and blue are to be modified.
     * @param colorError Collects error information for colors that could not be stored in this colormap.
     * @return A list of colors that did not have errors. This may be an empty list in cases where all colors specified had an error. If null, no errors occurred.
     */
    protected abstract XColorItem[] storeColors(final XColorItem[] colorItems, final ColormapException colorError);

    /**
     * <p>
     * <b>Corresponds to:</b> miFreeClientCells from mivalidate.c and colormap.h</p>
     * @param requestClient the client that has requested this colormap
     */
    public abstract void freeAllColors(Client requestClient);

    /**
     * <p>
     * <b>Corresponds to:</b> miDestroyColormap from mivalidate.c functions miUninstallColormap, miResolveColor, miListInstalledColormaps</p>
     */
    public final void freeColormap() {
        // TODO: add unit tests

        // Unless the server client owns this colormap, detach it from every window
        // still using it, then uninstall it from the screen.
        IVisitWindow tellNoMap = new IVisitWindow() {
            @Override
            public WalkTree visit(Window child, Object data) {
                // The visitor compares by identity with the colormap passed as data. Returning
                // WalkChildren makes the walk cover the whole tree under the root.
                if (child.getColormap()==data) {
                    child.changeColormap(null);
                }
                return WalkTree.WalkChildren;
            }
        };
        // Windows are detached only when a non-server client owns the colormap. Uninstalling from
        // the screen happens in every case.
        if (client != screen.getServer().getClientManager().getServerClient()) {
            screen.getRootWindow().walkTree(tellNoMap, this);
        }

        screen.uninstallColormap(this);
    }

    /**
     * see colormap.c dix/colormap.c FreeColors
     */
    public abstract void freeColors(Client requestClient, RawFreeColorsRequest request) throws ColormapException;

    /**
     * <p>
     * <b>Corresponds to:</b> visual.h macro within struct _Colormap</p>
     */
    public final XServer getServer() {
        // TODO add unit tests
        return screen.getServer();
    }

    public final boolean isAllAllocated() {
        // TODO add unit tests
        return allocOnCreate == AllocOnCreate.AllocAll;
    }

    /**
     * <p>
     * <b>Corresponds to:</b> (inline to) visual.h from dix.c, resource.c, dixfonts.c, gc.c, xf86Cursor.c, apple\xpr\xprCurs.c</p>
     * @return True if this is a create-colormap call for the default visual
     */
    @SuppressWarnings("unused")
    protected final boolean isMatchesDefaultVisual() {
        // TODO: add unit tests
        return visual.isEquivalent(screen.getRootVisual());
    }

    /**
     * <p>
     * <b>Corresponds to:</b> COLORMAP_FLAGS (inline) from mivalidate.c, xf86Cursor.c, gc.c, visual.h, xf86Cursor.c, apple\xpr\xprCurs.c</p>
     * @return whether the COLORMAP_PRE_ALLOC_BW flag is set
     */
    protected final boolean isPreallocateBWForClients() {
        // TODO add unit tests
        return screen.isPreallocateBWInClientCM();
    }

    /**
     * <p>
     * <b>Corresponds to:</b> AllocBlackPixel, AllocColor from mivalidate.c, colormap.h, xf86Cursor.c, gc.c</p>
     * @param requestClient
     */
    protected final void preallocateBlackAndWhitePixels(Client requestClient) {
        // TODO: add unit tests
        allocateShared(getScreen().getBlackPixel(), requestClient);
        // Black is allocated before white, each as a shared cell held by requestClient.
        allocateShared(getScreen().getWhitePixel(), requestClient);
    }

    /**
     * <p>
     * <b>Corresponds to:</b> miAllocShared and AllocShared functions from mivalidate.c, colormap.h, xf86Cursor.c, gc.c</p>
     * @param pixel
     * @param requestClient
     */
    protected abstract void allocateShared(int pixel, Client requestClient);

    /**
     * Return a list of the values of the specified colors.
     *
     * @param pixels The pixels to query.
     * @return The colors at the specified pixels, or null if a non-existent pixel was included.
     * @see colormap.c dix/colormap.c QueryColors
     */
    public abstract List<XRGB> queryColors(int[] pixels) throws ColormapException;

    /**
     * <p>
     * <b>Corresponds to:</b> mivalidate.c functions miUpdateColors</p>
     * @param requestClient the client which has requested this colormap
     */
    @SuppressWarnings("unused")
    protected final void registerResourceForClient(Client requestClient) {
        // TODO add unit tests
        // If this client doesn't already have a fake reference, create one
        if (client != requestClient) {
            // The creator already holds the colormap resource. Any other client gets at most one
            // fake-id entry resource, so repeated calls add nothing.
            if (!requestClient.getResourceManager().isObjectRegistered(this, colormapEntryResourceType)) {
                requestClient.addResource(new Resource(requestClient, requestClient.fakeClientID(), colormapEntryResourceType, this));
            }
        }
    }

    /**
     * <p>
     * <b>Corresponds to:</b> mivalidate.c functions miClearClientVisualPrivates</p>
     * @param requestClient the client which has requested this colormap
     */
    @SuppressWarnings("unused")
    protected final void unregisterResourceForClient(Client requestClient) {
        // TODO: add unit tests
        XID fakeID = requestClient.getResourceManager().getIDForRegistration(this, colormapEntryResourceType);
        // A null id means this client never registered an entry resource, so there is nothing to
        // free.
        if (fakeID != null) requestClient.freeResource(fakeID);
    }

    /**
     * Called only from derived classes that have implemented AllocationManagers.
     *
     * <p>
     * <b>Corresponds to:</b> miAllocCP from mivalidate.c, colormap.h</p>
     * @param aMgr managers allocations within this colormap
     */
    protected void allocCP(Client requestClient, AllocationManager aMgr, int nColors, int nPlanes, boolean contig, int[] pixels, Mask pMask) throws ColormapException {
        // TODO add unit tests

        //
        // LAYOUT OF A PSEUDO COLOR PIXELVALUE
        //
        // |nplanes  |

        // +---------+------------+
        // |         |            |
        // +---------+------------+

        // LAYOUT OR A DIRECT COLOR PIXELVALUE

        // |nplanes  |
        //           |sbits  |
        // +---------+-------+-----+-------+-----+
        // |         | blue  |     | green |     |
        // +---------+-------+-----+-------+-----+
        //           |smask  |
        if (nPlanes > aMgr.getDepth()) {
            // More planes than the manager's depth can never be satisfied; this is reported as
            // BadValue rather than BadAlloc.
            throw new ColormapException("Too many planes requested; visual has "+aMgr.getDepth()+" planes available", ErrorCode.BadValue, nPlanes);
        }
        //
        // Allocate the pixels first.  If nPlanes is 0, just try to allocate
        // nColors contiguous pixels
        //
        if (nPlanes == 0) {
            if (!didAllocatePlainPixels(requestClient, aMgr, nColors, pixels, pMask)) {
                throw new ColormapException("Not enough total pixels available", ErrorCode.BadAlloc);
            }
        } else {
            // Contiguous plane masks are tried first; the disjoint search is only a fallback when
            // the caller did not demand contiguity.
            if (!didAllocateContiguousPlanes(requestClient, aMgr, nColors, nPlanes, pixels, pMask)) {

                // The caller required contiguous planes or can't get any...
                if (contig || nPlanes==1 || aMgr.getDepth()<3) {
                    throw new ColormapException("Not enough contiguous pixels available", ErrorCode.BadAlloc);
                }

                if (!didAllocateDisjointPlanes(requestClient, aMgr, nColors, nPlanes, pixels, pMask)){
                    throw new ColormapException("Not enough pixels available", ErrorCode.BadAlloc);
                }
            }
        }
    }

    //
    // Find nColors writable pixels (no planes) and allocate them.
    //
    private boolean didAllocatePlainPixels(Client requestClient, AllocationManager aMgr, int nColors, int[] pixels, Mask pMask) {
        int found = 0;

        for (int pixel=0; pixel<aMgr.getSize(); pixel++) {
            if (canAllocateWritable(aMgr, pixel)) {
                pixels[found] = pixel;
                if (++found == nColors) {
                    pMask.or(0); // zero
                    // Candidate pixels are only recorded while searching; nothing is allocated
                    // until all nColors are found, so a failed search leaves the manager
                    // unchanged.
                    allocatePlainPixels(aMgr, nColors, pixels, requestClient);
                    return true;
                }
            }
        }
        return false;
    }

    private void allocatePlainPixels(AllocationManager aMgr, int nColors, int[] pixels, Client requestClient) {
        // Pixels are allocated from the last found to the first; all of them were already checked
        // as writable.
        while (nColors-->0) {
            aMgr.allocateWritable(pixels[nColors], requestClient);
        }
    }

    private boolean didAllocateContiguousPlanes(Client requestClient, AllocationManager aMgr, int nColors, int nPlanes, int[] pixels, Mask pMask) {
        int pixelPlanes = aMgr.getDepth() - nPlanes;
        int mask = Mask.nBits(nPlanes);
        int base = 1;

        // Each pass slides the nPlanes-bit mask one bit higher, and base doubles with it, giving
        // depth - nPlanes + 1 positions. For depth 8 and nPlanes 2 the masks run 0b11, 0b110, up
        // to 0b11000000.
        for (; pixelPlanes>=0; pixelPlanes--) {
            int found = 0;
            // Base pixels stop at size - mask so the top cell, pixel + mask, stays in range. For a
            // size of 256 and a mask of 0b11 the last base pixel tried is 252.
            final int availablePixels = aMgr.getSize() - mask;
            for (int pixel=0; pixel<availablePixels; pixel=nextContiguousPixel(pixel, mask)) {
                if (isContiguousPixelsAvailable(aMgr, pixel, mask, base)) {
                    pixels[found] = pixel;
                    if (++found == nColors) {
                        pMask.set(new Mask(mask));
                        allocateContiguous(aMgr, nColors, pixels, mask, requestClient, base);
                        return true;
                    }
                }
            }
            mask <<= 1;
            base <<= 1;
        }
        return false;
    }

    private boolean isContiguousPixelsAvailable(AllocationManager aMgr, int pixel, int mask, int base) {
        // The cells checked are pixel, pixel + base, and so on up to pixel + mask, which is
        // 2^nPlanes cells. For mask 0b110 and base 2 that is pixel, +2, +4 and +6, stopping at
        // maxp = pixel + 8.
        int maxp = pixel + mask + base;
        for (; pixel!=maxp && canAllocateWritable(aMgr, pixel); pixel+=base) {
            // nothing to do
        }
        return pixel == maxp;
    }

    // Should only be called by didAllocateContiguousPlanes()
    private int nextContiguousPixel(int pixel, int mask) {
        // This skips any pixel that has a mask bit set, because adding the mask carries past those
        // bits and clears them. For mask 0b110 it gives 0, 1, 8, 9, 16 and so on.
        int result = pixel + 1;
        if ((result & mask) != 0) result += mask;
        return result;
    }

    /**
     * The first nColors entries hold the base pixels, and every other plane combination is
     * appended after them. The pixels array must therefore hold nColors << nPlanes entries: with 3
     * colors and 2 planes that is 12.
     */
    private void allocateContiguous(AllocationManager aMgr, int nColors, int[] pixels, int mask, Client requestClient, int base) {
        int p, maxp;
        int i = nColors;
        while (nColors-->0) {
            p = pixels[nColors];
            maxp = p + mask;
            aMgr.allocateWritable(p, requestClient);
            // The loop stops when p reaches maxp = p + mask, so the base cell plus 2^nPlanes - 1
            // further cells are allocated per color.
            while (p!=maxp) {
                p += base;
                aMgr.allocateWritable(p, requestClient);
                pixels[i] = p;
                i++;
            }
        }
    }

    /*-
     * Search candidate plane masks with nPlanes bits set that are not contiguous,
     * and allocate nColors base pixels together with every plane combination of
     * the first mask that fits.
     */
    private boolean didAllocateDisjointPlanes(Client requestClient, AllocationManager aMgr, int nColors, int nPlanes, int[] pixels, Mask pMask) {

        /** The total number of planes. */
        final int depth = aMgr.getDepth();
        // With nPlanes equal to depth the only mask is all planes, which the contiguous search has
        // already covered.
        if (nPlanes == depth) {
            // There is only one possible setting (all the pixels + the 1 pixel),
            // which this algorithm would do as contiguous
            return false;
        }

        // The mask search below visits every value up to largestMask, which grows as 2^depth, so
        // depth is capped here.
        if (depth > MAX_ALLOC_DEPTH) {
            throw new IllegalStateException("Pixel (indexed) or sample (direct) depth is not expected to exceed 12");
        }

        // The smallest mask has the low nPlanes-1 bits set plus bit nPlanes.
        //   ex: nPlanes=5, depth=12    0000 0010 1111
        // The largest mask has nPlanes-1 bits set at the top of the depth plus bit depth-nPlanes-1.
        //   ex: nPlanes=5, depth=12    1111 0100 0000

        final int smallestMask = Mask.nBits(nPlanes - 1) | 1 << nPlanes;
        final int largestMask = Mask.nBits(nPlanes - 1) << (depth-nPlanes + 1) | 1 << (depth-nPlanes - 1);

        // Iterate through all possible combinations from above to find a combination (mask) with the right number of total bits set that is available:
        for (int mask=smallestMask; mask<=largestMask; mask++) {
            ColorMaskList maskList = new ColorMaskCombinations(mask);
            // Masks in the range that do not have exactly nPlanes bits set are skipped.
            if (maskList.getFullMask().ones() != nPlanes) {
                continue;
            }

            int found = 0;
            // The highest combination is pixel + mask, so base pixels stop at size - mask to keep
            // every combined cell inside the colormap.
            final int availablePixels = aMgr.getSize() - mask;
            for (int pixel=0; pixel<availablePixels; pixel++) {
                // A base pixel must have every plane bit clear, so each combination of the mask
                // bits lands on a distinct cell above it.
                if ((pixel & mask) == 0
                        && isDisjointPixelsAvailable(aMgr, pixel, maskList))
                {
                    pixels[found] = pixel;
                    if (++found == nColors) {
                        pMask.set(maskList.getFullMask());
                        allocateDisjointPlanes(aMgr, nColors, pixels, maskList, requestClient);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isDisjointPixelsAvailable(AllocationManager aMgr, int pixel, @NotNull ColorMaskList maskList) {
        // Check every combination of the masks added to the base pixel to see if it is available:
        boolean result = true;
        // This stops at the first combination that is not free, since one taken cell rules out the
        // whole base pixel.
        for (int p2 : maskList.getMasks()) {
            if (!canAllocateWritable(aMgr, pixel + p2)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Like the contiguous case, the extra cells are appended to pixels from index nColors onward,
     * after the base pixels.
     */
    private void allocateDisjointPlanes(AllocationManager aMgr, int nColors, int[] pixels, @NotNull ColorMaskList maskList, Client requestClient) {
        int p;
        int i = nColors;
        int p2;

        while (nColors-->0) {
            p = pixels[nColors];
            for (int nextMask : maskList.getMasks()) {
                // The search tested pixel + p2, and this uses p | nextMask; the two agree because
                // the base pixel was required to have none of the mask bits set, so adding a
                // subset of those bits never carries.
                p2 = p | nextMask;
                aMgr.allocateWritable(p2, requestClient);
                pixels[i] = p2;
                i++;
            }
        }
    }

    /**
     * <p>
     * <b>Corresponds to:</b> canAlloc (inline) within miAllocCP from mivalidate.c, colormap.h, gc.c</p>
     * @param allocMgr
     * @param pixel
     * @return true if the pixel is available for writing/allocation
     */
    protected final boolean canAllocateWritable(AllocationManager allocMgr, int pixel) {
        // TODO: add unit tests
        return  allocMgr.isAvailable(pixel, AllocationType.Private) && isNoSharingRemnants(pixel);
    }

    /**
     * This is a hook that subclasses can override to reject a pixel that would otherwise look
     * free. The default accepts every pixel.
     */
    protected boolean isNoSharingRemnants(int pixel) {
        // This method has no side effects--it will never reset the pixel. The caller must check the return value.
        return true;
    }
}
