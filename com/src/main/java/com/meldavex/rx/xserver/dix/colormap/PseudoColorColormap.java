/*
 * Keeps a writable indexed colormap in which each pixel has its own red, green and blue intensity,
 * held in three color bands (red comes from the superclass), while allocMgr tracks which client
 * holds each cell and how. The constructor seeds black and white entries and may preallocate them,
 * or every cell, depending on the default visual and the alloc mode. Allocation, free and clone
 * requests change bands and allocations only while holding the colormapManager lock, then register
 * or unregister this map as a resource of the requesting client. allocColorPlanes links pixels
 * through SharedColor objects so one band value can be common to many pixels; freeing releases
 * those shares before deallocating, and cloning rebuilds the same sharing in the copy.
 */
package com.meldavex.rx.xserver.dix.colormap;

import com.meldavex.rx.xserver.clientconnector.request.RawFreeColorsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.ColormapID;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PseudoColorColormap extends ColormapBaseIndexed
{
  /**
   * Green and blue intensity bands, indexed by the same pixel numbers as the inherited red band
   * and allocMgr.
   */
  @NotNull protected final ColorBandPseudo green;
  @NotNull protected final ColorBandPseudo blue;

  public PseudoColorColormap(final IScreen screen, final ColormapID id, final Visual visual,
                             final AllocOnCreate alloc, final Client requestClient,
                             final boolean isScreenDefault)
  {
    super(screen, id, visual, alloc, requestClient, isScreenDefault);

    // Normal static construction code not possible - have to set up component objects after superclass.
    this.green = new ColorBandPseudo(visual.getDepth());
    this.blue = new ColorBandPseudo(visual.getDepth());

    if (isScreenDefault())
    {
      // The screen's default colormap must be created on behalf of the server's own client, so the
      // preallocated black and white cells below belong to the server.
      assert requestClient == screen.getServer().getClientManager().getServerClient();

      // This is the server's default colormap - always set up black and white.
      setBlackAndWhitePixels();

      // Black and white need not be pixels 0 and 1.
      preallocateBlackAndWhitePixels(requestClient);
    }
    else
    {
      // This is some other colormap - need to set up black and white if it's got the default visual
      if (this.isMatchesDefaultVisual())
        setBlackAndWhitePixels();

      // If this is an alloc all colormap, we have to allocate every pixel.
      if (alloc == AllocOnCreate.AllocAll)
      {
        // AllocAll makes every one of the allocMgr.getSize() cells writable for the creating
        // client, so no cell remains free for later shared allocation.
        for (int i = 0; i < allocMgr.getSize(); i++)
          allocMgr.allocateWritable(i, requestClient);
      }
      // For a cmap that matches the default visual, optionally preallocate black and white for the client.
      else if (this.isMatchesDefaultVisual() && isPreallocateBWForClients())
        preallocateBlackAndWhitePixels(requestClient);
    }
  }

  /** Sets up this colormap's entries for black and white. **/
  private void setBlackAndWhitePixels()
  {
    // The black and white pixel numbers come from the screen rather than being fixed; black gets
    // intensity 0 in each band and white gets MAXPROTOCOLINTENSITY.
    setPixelColors(this.getScreen().getBlackPixel(), 0, 0, 0);
    setPixelColors(this.getScreen().getWhitePixel(), XRGB.MAXPROTOCOLINTENSITY,
                   XRGB.MAXPROTOCOLINTENSITY, XRGB.MAXPROTOCOLINTENSITY);
  }

  /** Sets colormap entry for a given pixel to a RGB triple.
   *
   * @param pixel The pixel number
   * @param r The red intensity
   * @param g The green intensity
   * @param b The blue intensity
   */
  private void setPixelColors(final int pixel, final int r, final int g, final int b)
  {
    red.setColor(pixel, r);
    green.setColor(pixel, g);
    blue.setColor(pixel, b);
  }

  /** {@inheritDoc} */
  @Override
  public List<XRGB> queryColors(final int[] pixels)
  throws ColormapException
  {
    final ColormapException colorError = new ColormapException();
    final List<XRGB> result = new ArrayList<>();

    // A pixel with any bit set in badBits lies outside what the visual's depth allows and is
    // reported as BadValue instead of being looked up.
    final int badBits = ~Mask.nBits(visual.getDepth());

    synchronized (colormapManager) // Prevent others from changing colors while we query.
    {
      // A bad pixel does not stop the loop; errors are collected and thrown only after every pixel
      // is checked and the lock is released, so a list is returned only when all pixels are valid,
      // in request order.
      for (int pixel : pixels)
      {
        if ((pixel & badBits) == 0)
        {
          result.add(new XRGB(red.getColor(pixel), green.getColor(pixel), blue.getColor(pixel)));
        }
        else
          colorError.setFirstError(ErrorCode.BadValue, pixel);
      }
    }
    if (colorError.isError())
      throw colorError;
    return result;
  }


  /** {@inheritDoc} */
  @Override
  protected boolean isNoSharingRemnants(final int pixel)
  {
    // A pixel is free of sharing only when none of its three band entries is still shared.
    return !red.isShared(pixel) && !green.isShared(pixel) && !blue.isShared(pixel);
  }

  /** {@inheritDoc} */
  @Override
  protected void allocateShared(final int pixel, final Client requestClient)
  {
    allocMgr.allocate(pixel, requestClient, AllocationType.Shared);
  }

  /**
   * Each of the nColors base pixels gets 2^nPlanes pixels from its plane combinations, hence the
   * buffer of nColors << nPlanes; for example 3 colors with 2 planes need 12 entries. allocCP
   * fills the buffer and writes the chosen plane bits into pmask, and the first nColors entries
   * are copied back into pixelMasks as the client's result.
   */
  private int[] allocPseudo(final Client requestClient, final int nPlanes, final int[] pixelMasks,
                     final boolean contig, final Mask pmask)
  throws ColormapException
  {
    final int nColors = pixelMasks.length;
    final int[] allocatedPixels = new int[nColors << nPlanes];

    allocCP(requestClient, allocMgr, nColors, nPlanes, contig, allocatedPixels, pmask);

    System.arraycopy(allocatedPixels, 0, pixelMasks, 0, nColors);

    return allocatedPixels;
  }

  /** {@inheritDoc} */
  @Override
  public void allocColorCells(final Client requestClient, final int[] pixelMasks,
                              @Nullable final int[] colorMasks, final boolean contig)
  throws ColormapException
  {
    final Mask allColorsMask = new Mask(0);
    // Without colorMasks no planes are requested and plain cells are allocated.
    final int nPlanes = (colorMasks == null) ? 0 : colorMasks.length;

    synchronized (colormapManager)
    {
      allocPseudo(requestClient, nPlanes, pixelMasks, contig, allColorsMask);
    }
    // The combined plane mask left in allColorsMask is split into subsets of one plane each, one
    // per colorMasks entry.
    if (nPlanes > 0)
    {
      final int[] subsetCounts = new int[nPlanes];
      Arrays.fill(subsetCounts, 1);
      System.arraycopy(new ColorMaskSubsets(allColorsMask.get(), subsetCounts).getMasks(), 0,
                       colorMasks, 0, nPlanes);
    }

    // Registration happens only after a successful allocation, since allocPseudo throws before
    // this line on failure.
    registerResourceForClient(requestClient); // getClient() is effectively made dependent upon this one's deletion
  }

  // ===========================================================================
  // FindColor()
  // ===========================================================================
  @Nullable private XColorItem findColor(final XRGB rgb, final int start)
  {
    // Scans every cell once in a circle from start, wrapping at nEntries. A shared cell with
    // exactly the requested RGB wins and ends the scan; otherwise the first cell available for
    // shared use is kept as the fallback. For example, starting at 0 with cell 2 free and cell 5
    // shared with the same color, the scan first picks 2 and then replaces it with 5. Returns null
    // when there is neither a match nor a free cell.
    final int nEntries = allocMgr.getSize();
    assert start >= 0 && start < nEntries;

    int pixel = 0;
    boolean foundPixel = false;
    int i = start;
    do
    {
      if (allocMgr.isAllocatedShared(i))
      {
        if (red.getColor(i) == rgb.getRed() && green.getColor(i) == rgb.getGreen() &&
            blue.getColor(i) == rgb.getBlue())
        {
          pixel = i;
          foundPixel = true;
          break;
        }
      }
      else if (!foundPixel)
      {
        if (allocMgr.isAvailable(i, AllocationType.Shared))
        {
          pixel = i;
          foundPixel = true;
        }
      }
      i++;
      if (i == nEntries)
        i = 0;
    } while (i != start);

    // The found entry carries the resolved color and flags all three primaries.
    return foundPixel ? new XColorItem(pixel, rgb, EnumSet.allOf(PrimaryColor.class)) : null;
  }

  @Override
  @NotNull
  public XColorItem allocColor(final Client requestClient, final XRGB color)
  throws ColormapException
  {
    XColorItem ret;

    synchronized (colormapManager)
    {
      // The request is first resolved to a color the visual class can represent, so matching
      // compares resolved values.
      final XRGB resolvedColor = getScreen().resolveColor(color, visual.getVisualClass());
      final int pixel = 0;
      // The search always starts at pixel 0.
      ret = findColor(resolvedColor, pixel);
      if (ret == null)
      {
        /* If we got here then clearly there were not enough colors */
        throw new ColormapException("Can't find available color cell", ErrorCode.BadAlloc);
      }

      // The chosen pixel is allocated as shared to the client, whether it was an existing matching
      // cell or a free one.
      allocateShared((int)ret.getPixel(), requestClient);

      setPixelColors((int)ret.getPixel(), ret.getColor().getRed(),
                     ret.getColor().getGreen(), ret.getColor().getBlue());
    }

    // The resolved entry is passed to the screen after the lock is released.
    getScreen().storeColors(this, new XColorItem[] { ret });

    registerResourceForClient(requestClient); // getClient() is effectively made dependent upon this one's deletion

    return ret;
  }

  /** {@inheritDoc} */
  @Override
  public void freeColors(Client requestClient, RawFreeColorsRequest raw)
  throws ColormapException
  {
    final ColormapException errorInfo = new ColormapException();

    final int badbits = ~Mask.nBits(visual.getDepth());
    synchronized (colormapManager)
    {
      for (int i = 0; i < raw.getNPixels(); i++)
      {
        final int pixelMask = raw.getPixel(i);
        // A pixel or plane mask with bits outside the depth is recorded as BadValue and skipped;
        // the remaining pixels are still freed.
        if (((pixelMask | raw.planeMask) & badbits) != 0)
        {
          errorInfo.setFirstError(ErrorCode.BadValue, pixelMask);
          continue;
        }
        // Free every combination of this pixel with the plane mask.

        freePixelCombinations(requestClient, pixelMask, raw.planeMask, errorInfo);
      }
    }
    // Frees that succeeded stay done even when an error is thrown here.
    if (errorInfo.isError())
      throw errorInfo;
  }

  protected void freePixelCombinations(Client requestClient, int pixelMask, int planeMask,
                                       ColormapException errorInfo)
  {
    // Each pixel formed by ORing pixelMask with a mask from the plane-mask combinations is freed
    // if the client holds it; otherwise BadAccess is recorded and the loop goes on.
    for (final int nextMask : new ColorMaskCombinations(planeMask).getMasks())
    {
      final int pixel = pixelMask | nextMask;
      if (allocMgr.isAllocatedByClient(pixel, requestClient))
        freePixel(requestClient, pixel);
      else
        errorInfo.setFirstError(ErrorCode.BadAccess, pixel);
    }
  }

  /**
   * Band shares are released first, so no band still lists the pixel as a sharer once allocMgr has
   * deallocated it.
   */
  private void freePixel(final Client requestClient, final int pixel)
  {
    // inline ex. FreeCell()

    // Release any shared color parts before deallocating the pixel.

    if (red.isShared(pixel))
      red.freeShare(pixel);

    if (green.isShared(pixel))
      green.freeShare(pixel);

    if (blue.isShared(pixel))
      blue.freeShare(pixel);

    allocMgr.deallocate(pixel, requestClient);
  }

  /** {@inheritDoc} */
  @Override
  public void freeAllColors(Client requestClient)
  {
    synchronized (colormapManager)
    {
      // Using every depth bit as the plane mask makes the combinations cover every pixel the depth
      // allows.
      freeAllPixelCombinations(requestClient, Mask.nBits(visual.getDepth()));
    }
  }

  protected void freeAllPixelCombinations(final Client requestClient, final int planeMask)
  {
    for (final int pixel : new ColorMaskCombinations(planeMask).getMasks())
    {
      // Loops until allocMgr no longer reports the pixel as held by the client, so a pixel held
      // more than once is released fully.
      while (allocMgr.isAllocatedByClient(pixel, requestClient))
        freePixel(requestClient, pixel);
    }
  }

  // =======================================================================
  // storing color into a colormap. has to check if:
  // colormap is really writable -- can't store into standard colormaps
  // (read-only by client)
  // =======================================================================
  /** {@inheritDoc} */
  @Override
  protected XColorItem[] storeColors(final XColorItem[] colorItems, final ColormapException colorError)
  {
    // Accepted items are packed at the front and rejected ones leave trailing nulls; with 3 items
    // where the second is bad, result holds items 1 and 3 and result[2] stays null.
    final XColorItem[] result = new XColorItem[colorItems.length];

    int goodCount = 0;
    for (final XColorItem colorItem : colorItems)
    {
      // The pixel is checked as a long before narrowing to int, so a value past the map size is
      // rejected rather than truncated.
      if (colorItem.getPixel() >= allocMgr.getSize())
      {
        colorError.setFirstError(ErrorCode.BadValue, colorItem.getPixel());
        continue;
      }
      final int pixel = (int)colorItem.getPixel();
      if (!allocMgr.isAllocatedWritable(pixel))
      {
        colorError.setFirstError(ErrorCode.BadAccess, colorItem.getPixel());
        continue;
      }
      // The same object is stored before its color is resolved and applied, so the result shows
      // the final color.
      result[goodCount] = colorItem;
      goodCount++;
      colorItem.setColor(getScreen().resolveColor(colorItem.getColor(), visual.getVisualClass()));

      // Writes the flagged components to the bands and fills the unflagged ones in the item from
      // the stored values, so the item ends up with the cell's full color.
      if (didApplyingColorChangeShared(colorItem, pixel))
      {
      }
    }
    return result;
  }

  /**
   * Compute client's perspective of colors based on the bits in the flags field of the color item.
   *
   * Changing a shared color requires changing any entries that have any part of the cell in common.
   *
   * @return True if a changed color band part was shared by more than one pixel.
   */
  private boolean didApplyingColorChangeShared(final XColorItem colorItem, final int pixel)
  {
    // Components are handled in red, green, blue order, and each new XRGB is built from the item's
    // current color, so earlier replacements are kept. For example, with only Red flagged, item
    // (100,5,5) and stored (10,20,30), the red band becomes 100 and the item becomes (100,20,30).
    boolean result = false;
    if (colorItem.doesRed())
    {
      result = red.isMultiplyShared(pixel);
      red.setColor(pixel, colorItem.getColor().getRed());
    }
    else
    {
      colorItem.setColor(new XRGB(red.getColor(pixel), colorItem.getColor().getGreen(),
                                  colorItem.getColor().getBlue()));
    }

    if (colorItem.doesGreen())
    {
      result |= green.isMultiplyShared(pixel);
      green.setColor(pixel, colorItem.getColor().getGreen());
    }
    else
    {
      colorItem.setColor(new XRGB(colorItem.getColor().getRed(), green.getColor(pixel),
                                  colorItem.getColor().getBlue()));
    }

    if (colorItem.doesBlue())
    {
      result |= blue.isMultiplyShared(pixel);
      blue.setColor(pixel, colorItem.getColor().getBlue());
    }
    else
    {
      colorItem.setColor(new XRGB(colorItem.getColor().getRed(), colorItem.getColor().getGreen(),
                                  blue.getColor(pixel)));
    }

    return result;
  }

  /** {@inheritDoc} */
  @Override
  public void allocColorPlanes(final Client requestClient, final int[] pixelMasks,
                               final int reds, final int greens, final int blues,
                               final int[] colorMasks, final boolean contig)
  throws ColormapException
  {
    // colorMasks receives the red, green and blue plane masks in that order.
    assert colorMasks.length == 3;

    synchronized (colormapManager)
    {
      final Mask allColorsMask = new Mask(0);

      // All three plane counts are allocated together; for example reds=1, greens=1, blues=0 for 2
      // colors gives 2 << 2 = 8 pixels.
      final int[] allPixels = allocPseudo(requestClient, reds + greens + blues, pixelMasks, contig, allColorsMask);

      final int[] subsetCounts = { reds, greens, blues };
      // The combined plane mask is split into subsets sized reds, greens and blues, filling
      // colorMasks[0..2].
      System.arraycopy(new ColorMaskSubsets(allColorsMask.get(), subsetCounts).getMasks(), 0,
                       colorMasks, 0, colorMasks.length);

      // Must follow the split, because allocShared reads the per-color masks.
      allocShared(pixelMasks, colorMasks, allPixels);
    }

    registerResourceForClient(requestClient); // getClient() is effectively made dependent upon this one's deletion
  }

  protected void allocShared(final int[] pixelMasks, final int[] colorMasks, final int[] allPixels)
  {
    final int redMask = colorMasks[0];
    final int greenMask = colorMasks[1];
    final int blueMask = colorMasks[2];

    for (final int pixelMask : pixelMasks)
    {
      // Each band's mask for excluding other colors clears the planes of the other two colors.
      setSharedColor(pixelMask, red, redMask, ~(greenMask | blueMask), allPixels);
      setSharedColor(pixelMask, green, greenMask, ~(redMask | blueMask), allPixels);
      setSharedColor(pixelMask, blue, blueMask, ~(greenMask | redMask), allPixels);
    }
  }

  private void setSharedColor(final int pixelMask, final ColorBandPseudo colorBand,
                              final int thisColorMask, final int excludeOtherColors,
                              final int[] allPixels)
  {
    // For each combination of this color's planes, one new SharedColor is referenced by every
    // allocated pixel that matches pixelMask plus that combination once the other colors' planes
    // are cleared. For example, with red mask 0x1, green mask 0x2 and base 0x10, pixels 0x10 and
    // 0x12 share one red object and 0x11 and 0x13 share another.
    for (final int nextMask : new ColorMaskCombinations(thisColorMask).getMasks())
    {
      final int pixelPlusColorMask = pixelMask | nextMask; // the actual plane-masked pixel combos that exclude extraneous bits when matching

      final SharedColor sharedColor = new SharedColor();

      // Pixels match when they agree on this color's bits, ignoring the other colors' planes.
      for (final int pixel : allPixels)
      {
        if ((pixel & excludeOtherColors) == pixelPlusColorMask)
          colorBand.referenceShare(pixel, sharedColor);
      }
    }
  }

  /**
   * The clone is fully allocated only when this map is fully allocated and owned by the requester;
   * otherwise it starts empty and receives the requester's allocations.
   */
  @Override
  public void cloneForClient(final Client requestClient, final ColormapID cloneID)
  {
    // If the colormap to copy is unallocated make another unallocated,
    // otherwise make an allocated

    final AllocOnCreate allocType = isAllAllocated() && getClient() == requestClient
                                    ? AllocOnCreate.AllocAll : AllocOnCreate.AllocNone;
    synchronized (colormapManager)
    {
      // Created through colormapManager with the same visual and never as a screen default.
      final PseudoColorColormap clone = (PseudoColorColormap)colormapManager.createColormap(
        getVisual(), cloneID, allocType, requestClient, false);

      // Copy the requesting client's allocations into the clone.
      if (allocType == AllocOnCreate.AllocNone)
        copyAllocations(requestClient, allocMgr, clone.allocMgr);

      // Maps each source SharedColor to its copy, so pixels that share in this map also share one
      // object in the clone; pixels 4 and 5 sharing S here both reference the same new S'.
      final Map<SharedColor, SharedColor> sharedObjectMap = new HashMap<>();

      for (int pixel = 0; pixel < allocMgr.getSize(); pixel++)
      {
        // Colors are copied only for pixels the requesting client holds.
        if (allocMgr.isAllocatedByClient(pixel, requestClient))
        {
          setSharingAndCopyColor(pixel, this.red, clone.red, sharedObjectMap);
          setSharingAndCopyColor(pixel, this.green, clone.green, sharedObjectMap);
          setSharingAndCopyColor(pixel, this.blue, clone.blue, sharedObjectMap);
        }
      }
    }
    // An owner loses all its allocations in this map after cloning; any other client has this map
    // unregistered as its resource.
    if (getClient() == requestClient)
    {
      synchronized (colormapManager)
      {
        allocMgr.deallocateAll(requestClient);
      }
    }
    else
      unregisterResourceForClient(requestClient);
  }

  /**
   * Copies one band entry for a pixel: a shared entry gets the clone's matching SharedColor,
   * created with the source color on first use, and an unshared one copies the plain value.
   */
  protected static void setSharingAndCopyColor(final int pixel, final ColorBandPseudo srcBand,
                                               final ColorBandPseudo dstBand,
                                               final Map<SharedColor, SharedColor> sharedObjectMap)
  {
    if (srcBand.isShared(pixel))
    {
      final SharedColor srcSharedObject = srcBand.shares[pixel];
      SharedColor dstSharedObject = sharedObjectMap.get(srcSharedObject);
      if (dstSharedObject == null)
      {
        dstSharedObject = new SharedColor();
        dstSharedObject.setColor(srcSharedObject.getColor());
        sharedObjectMap.put(srcSharedObject, dstSharedObject);
      }
      dstBand.referenceShare(pixel, dstSharedObject);
    }
    else
      dstBand.setColor(pixel, srcBand.getColor(pixel));
  }

  /**
   * Compares the superclass state plus the green and blue bands.
   */
  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    if (!super.equals(obj))
      return false;

    final PseudoColorColormap that = (PseudoColorColormap)obj;

    return blue.equals(that.blue) && green.equals(that.green);
  }

  @Override
  public int hashCode()
  {
    // Combines the same fields that equals compares, keeping equal maps at equal hashes.
    int result = super.hashCode();
    result = 31 * result + green.hashCode();
    result = 31 * result + blue.hashCode();
    return result;
  }
}
