package com.meldavex.rx.xserver.dix.screen;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.colormap.AllocOnCreate;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.DirectColorColormap;
import com.meldavex.rx.xserver.dix.colormap.PseudoColorColormap;
import com.meldavex.rx.xserver.dix.colormap.TrueColorColormap;
import com.meldavex.rx.xserver.dix.colormap.XColorItem;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.structures.ColormapID;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.ColormapInstalledState;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colormap manager finds the best matching Colormap for each window.<br>
 * There are 2 common models, one for Static visuals, and a devolved model for dynamic visuals. <br>
 *
 */

public abstract class ColormapManager implements Serializable
   {
   private static final Logger logger = LogManager.getLogger();

   /**
    * Luminance weights for gray visuals, in percent; they total 100.
    */
   private static final long PERCENT39LONG=39;
   private static final long PERCENT50LONG=50;
   private static final long PERCENT11LONG=11;
   private static final long PERCENT100LONG=100;

   /**
    * The highest rank we can award.  This is only good for colormaps that match the root
    * colormap
    */
   protected static final int HIGHESTREPLACEMENTRANK=5;

   /**
    * This is returned by find open slot when all of the colormap slots are filled
    */
   public static final int NOSLOT=-1;

   /**
    * The highest number of installable colormaps supported.  Its a 14-bit value
    */
   public static final short MAX_COLOR_MAPS=0x3FFF;

   /**
    * The reference to the screen on which this manager permits Colormaps to be
    * installed
    */
   @OmitFromEqualsAndHashCode
   protected final IScreen          screen;

   /**
    * The static model requires that we leave hardware colormaps maximum installed.
    * ".. as few as <minMaps> and as many as <maxMaps> colormaps are guaranteed to be
    * simultaneously installable, subject to the following restrictions:
    * 1. The default colormap of the root window must be
    * installed at all times.
    * 2. The installed colormaps must be capable of proper
    * display of all windows on the screen. ..."
    *
    */
   private short minInstalledMaps;


   /**
    * The static model requires that we leave hardware colormaps maximum installed.
    * ".. as few as <minMaps> and as many as <maxMaps> colormaps are guaranteed to be
    * simultaneously installable, subject to the following restrictions:
    * 1. The default colormap of the root window must be
    * installed at all times.
    * 2. The installed colormaps must be capable of proper
    * display of all windows on the screen. ..."
    *
    */
   private short maxInstalledMaps;


   /**
    * Keeps track of the colormaps that are installed
    */
   @NotNull
   protected final List<InstalledColormap> installedList;

   /**
    * Reduce a 16-bit X protocol color component to an 8-bit value.
    *
    * @param xProtocolColor The 16-bit X protocol color component
    * @return The high order 8 bits of the component
    */
   public static byte colorComponentByte(final int xProtocolColor)
      {
      // The cast keeps the sign bit, so components of 128 and above come back negative and must be
      // masked with 0xFF to read unsigned. Example: 0xABCD gives 0xAB, which reads as -85 as a
      // byte.
      return (byte)colorComponent(xProtocolColor, 8);
      }

   /**
    * Reduce a 16-bit X protocol color component to the given number of surface bits.
    *
    * @param xProtocolColor The 16-bit X protocol color component
    * @param surfaceBits The number of bits the surface uses for the component
    * @return The high order surfaceBits bits of the component
    */
   protected static int colorComponent(final int xProtocolColor, final int surfaceBits)
      {
      // Widths above 16 would need a negative shift, so they are rejected.
      if (surfaceBits > 16)
         {
         throw new IllegalStateException("Surface bits cannot be greater then X Protocol color bits");
         }
      final int shiftBits = 16 - surfaceBits;
      // Example: 0xABCD at 5 surface bits shifts by 11, keeps mask 0xF800, and returns 0x15. Bits
      // above 16 in the input are dropped by the mask.
      final int highOrderBitsMask = Mask.nBits(surfaceBits) << shiftBits;
      return (xProtocolColor & highOrderBitsMask) >> shiftBits;
      }

   /**
    * Build a colormap manager for the given screen.
    *
    * @param screen The screen on which colormaps are installed
    */
   protected ColormapManager(final IScreen screen)
      {
      // screen is set first, and minInstalledMaps before setMaxInstalledMaps, because that setter
      // reads the server settings through screen and may copy the minimum into the maximum.
      this.screen = screen;
      minInstalledMaps = 1;
      setMaxInstalledMaps(MAX_COLOR_MAPS);
      installedList = new LinkedList<>();
      }

   /**
    * Generate a new colormap.
    *
    * @param visual The visual, used to determine the appropriate colormap class.
    * @param cmapID The colormap ID that the user requested
    * @param alloc The preallocation option that the user requested
    * @param requestClient The client that sent the CreateColormap request
    * @param isScreenDefault If this is constructing the default colormap that is built at
    *               server setup up
    *
    * @return A new colormap, as per the client's specifications
    */
   @NotNull
   public final synchronized Colormap createColormap(final Visual visual,
                                                     final ColormapID cmapID,
                                                     final AllocOnCreate alloc,
                                                     final Client requestClient,
                                                     final boolean isScreenDefault)
      {
      final VisualClass visualClass = visual.getVisualClass();


      final Colormap cmap;
      // Only PseudoColor, DirectColor and TrueColor are built; every other class throws. TrueColor
      // takes no AllocOnCreate option.
      switch(visualClass)
         {
         case PseudoColor:
            cmap = new PseudoColorColormap(screen, cmapID, visual, alloc, requestClient, isScreenDefault);
            break;
         case DirectColor:
            cmap = new DirectColorColormap(screen, cmapID, visual, alloc, requestClient, isScreenDefault);
            break;
         case TrueColor:
            cmap = new TrueColorColormap(screen, cmapID, visual, requestClient, isScreenDefault);
            break;
         default:
            throw new IllegalStateException("Cannot construct a colormap for this visual class: " + visualClass.toString());
         }

      return cmap;
      }

   /**
    * Get the minimum number of colormaps that can be installed.
    *
    * @return The minimum number of installable colormaps
    */
   public final synchronized short getMinInstalledCmaps()
      {
      return minInstalledMaps;
      }

   /**
    * Set the minimum number of colormaps that can be installed
    *
    * @param minInstalledMaps The value
    */
   public synchronized void setMinInstalledMaps(final short minInstalledMaps)
      {
      this.minInstalledMaps = minInstalledMaps;
      }

   /**
    * Get the maximum number of colormaps that can be installed.
    *
    * @return The maximum number of installable colormaps
    */
   public final synchronized short getMaxInstalledCmaps()
      {
      return maxInstalledMaps;
      }

   /**
    * Set the maximum number of colormaps that an be installed
    *
    * @param maxInstalledMaps The maximum number
    */
   public synchronized void setMaxInstalledMaps(short maxInstalledMaps)
      {
      // With this setting on, the argument is ignored and the maximum equals the current minimum,
      // which is 1 after construction. Later changes to the minimum do not update it.
      if (screen.getServer().getSettings().isSetMaxColormapsToOne())
         {
         maxInstalledMaps = minInstalledMaps;
         }
      this.maxInstalledMaps = maxInstalledMaps;
      }

   /**
    * Return a list of the installed colormaps, this is the current value of the subset
    * of all colormaps provided by this manager which are currently installed
    *
    * @return The list of currently installed colormaps
    */
   public final synchronized XID[] listInstalledMaps()
      {
      // Every colormap sharing a slot contributes its own XID, so the array can be longer than the
      // number of slots.
      final List<XID> xidList = new ArrayList<XID>(installedList.size());
      for (final InstalledColormap installedMap : installedList)
         {
         for (final Colormap colormap : installedMap.colormapList)
            {
            xidList.add(colormap.getXID());
            }
         }

      return xidList.toArray(new XID[xidList.size()]);
      }

   /**
    * Attempt to install a colormap.
    *
    * @param colormap The map we attempt to install
    */
   public void installColormap(@NotNull final Colormap colormap)
      {
      // Bumped maps are refreshed after the monitor is released, so subclass refresh work never
      // runs while this manager is locked.
      List<Colormap> bumpedColormaps = null;
      synchronized(this)
         {
         final InstalledColormapType type = InstalledColormapType.Explicit;

         // A map already installed, or a static map that joins a compatible slot, needs no new
         // slot.
         if (!isHandleIdenticalColormap(colormap,type))
            {
            // Explicit slots are added at the head of installedList, so the tail is the oldest and
            // is demoted to make room. With minInstalledMaps of at least 1, the count guarantees
            // such a slot exists.
            if (countExplicitSlots() >= minInstalledMaps)
               {
               final InstalledColormap bumpedSlot = findExplicitTail();
               assert(bumpedSlot != null);
               bumpedSlot.setInstallType(InstalledColormapType.Implicit);
               // This is a copy because getOrMakeOpenSlot may pick the now implicit slot for
               // eviction, and unloadSlot empties its list.
               bumpedColormaps = new ArrayList<>(bumpedSlot.getColormapList());
               }

            final int slot = getOrMakeOpenSlot(colormap);

            loadSlot(colormap,slot,type);
            }
         }

      if(bumpedColormaps != null)
         {
         for(final Colormap bumpedColormap : bumpedColormaps)
            {
            refreshForColorModelChange(bumpedColormap);
            }
         }
      }

   /**
    * An explicitly installed Colormap has been moved to the implicit list, so the ColorModels
    * of the surfaces using it may need to be refreshed.
    *
    * @param bumpedMap The colormap that was demoted to Implicit status
    */
   protected abstract void refreshForColorModelChange(Colormap bumpedMap);

   /**
    * Attempt to uninstall a colormap.
    *
    * @param colormap The map to be removed
    */
   public synchronized void uninstallColormap(final Colormap colormap)
      {
      // Uninstalling a map that is not installed does nothing, even when the default colormap is
      // absent.
      final InstalledColormap installedMap = findInstalledColormap(colormap);
      final Colormap defColormap = screen.getDefColormap();

      // Remove the map, and see if there are now no maps in this one InstalledColormap
      if (installedMap != null)
         {
         installedMap.remove(colormap);
         // An emptied slot is freed first, so the default colormap can reuse its number below.
         if (installedMap.colormapList.isEmpty())
            {
            unloadSlot(installedMap);
            }
         // If the defColormap is no longer installed ...
         if (findInstalledColormap(defColormap) == null)
            {
            // The root's default colormap must stay installed, even after it is itself
            // uninstalled. It returns as Implicit, and stays out if every slot is taken.
            final int slot = findOpenSlot();
            if (slot != NOSLOT)
               {
               loadSlot(defColormap,slot,InstalledColormapType.Implicit);
               }
            }
         }
      }

   /**
    * Write colors into an existing colormap.
    *
    * @param colormap The colormap to write into
    * @param colors The colors we will write
    */
   public abstract void storeColors(Colormap colormap, XColorItem[] colors);

   /**
    * Perform a static model colormap, which involves a mathematical call to transform a graphics
    * card limited colormap to one that is unlimited.  This math determines the best match among
    * the available colors.
    *
    * @param rgb The color we study and prepare to round
    * @param vclass The visual class, color mapping is somewhat different for gray scale models
    * @return The best matching color from the visual's color space
    */
   @SuppressWarnings("UnnecessaryLocalVariable")
   public synchronized XRGB resolveColor(final XRGB rgb, final VisualClass vclass)
      {
      int red   = rgb.getRed();
      int green = rgb.getGreen();
      int blue  = rgb.getBlue();

      switch(vclass)
         {
         case StaticGray:
         case GrayScale:
            // Example: pure red 65535 gives 39*65535/100 = 25558 for all three components. White
            // stays 65535 because the weights total 100.
            final long intense = (PERCENT39LONG * red + PERCENT50LONG * green + PERCENT11LONG * blue) / PERCENT100LONG;
            blue = red = green = (int)intense;
            break;
         default:
         }

      red   = XRGB.scaledDisplayColor(red);
      green = XRGB.scaledDisplayColor(green);
      blue  = XRGB.scaledDisplayColor(blue);

      return new XRGB(red,green,blue);
      }

   /**
    * Return the installed state of the given colormap
    *
    * @param map The map we seek
    * @return Whether the map is in the installed list or not
    */
   public synchronized ColormapInstalledState getColormapInstalledState(final Colormap map)
      {
      for (final InstalledColormap installedMap : installedList)
         {
         for (final Colormap colormap : installedMap.colormapList)
            {
            // This is an identity test, so a different Colormap object with the same contents
            // counts as uninstalled.
            if (colormap == map)
               {
               return ColormapInstalledState.Installed;
               }
            }
         }
      return ColormapInstalledState.Uninstalled;
      }

   /**
    * The ddx of the screen has received a request to install the given colormap. This colormap
    * just became the best match for this slot id. Update ddx tracking to show this colormap as
    * the current best
    *
    * @param slot The slot which has a new colormap assigned
    * @param type The install type of the colormap
    * @param map The best suited colormap for this slot
    * @return The installed colormap after fixups if necessary.
    */
   protected abstract InstalledColormap ddxInstallColormap(int slot, InstalledColormapType type, Colormap map );

   /**
    * Return the total number of colormaps installed over all slots
    *
    * @return The total number of colormaps installed
    */
   protected int countInstalledColormaps()
      {
      int result = 0;
      for (final InstalledColormap installedMap : installedList)
         {
         result += installedMap.colormapList.size();
         }
      return result;
      }

   /**
    * Return the number of colormaps currently installed with the install type 'Explicit'
    *
    * @return The number of explicitly installed maps
    */
   protected int countExplicitSlots()
      {
      int result = 0;
      for (final InstalledColormap installedMap : installedList)
         {
         if (installedMap.getInstallType() == InstalledColormapType.Explicit)
            {
            result++;
            }
         }
      return result;
      }

   /**
    * Return the last explicitly installed Colormap in the given list
    *
    * @return The tail of the explicit list, or null if there are no explicitly installed maps
    */
   @Nullable
   protected InstalledColormap findExplicitTail()
      {
      // The loop keeps overwriting, so the result is the explicit entry nearest the end of the
      // list, the one installed or promoted longest ago.
      InstalledColormap result = null;
      for (final InstalledColormap installedMap : installedList)
         {
         if (installedMap.getInstallType() == InstalledColormapType.Explicit)
            {
            result = installedMap;
            }
         }
      return result;
      }

   /**
    * Return the installed colormap in slot 'slot'
    *
    * @param slot The slot we search for
    * @return The installed colormap in slot 'slot', or null if that slot doesn't exist
    */
   @Nullable
   protected InstalledColormap findInstalledForSlot(final int slot)
      {
      // The first entry with this slot number wins.
      InstalledColormap result = null;
      for (final InstalledColormap installedMap : installedList)
         {
         if (installedMap.getSlot() == slot)
            {
            result = installedMap;
            break;
            }
         }

      return result;
      }

   /**
    * Return the installed colormap that contains this colormap
    *
    * @param colormap The colormap we search for
    * @return The installed container map, or null if it didn't
    */
   @Nullable
   public synchronized InstalledColormap findInstalledColormap(final Colormap colormap)
      {
      for (final InstalledColormap installedMap : installedList)
         {
         for (final Colormap installedColormap : installedMap.colormapList)
            {
            if (installedColormap == colormap)
               {
               return installedMap;
               }
            }
         }
      return null;
      }

   /**
    * Return the bit gap at the given position from the first free hole in the Installed
    * slot byte mask
    *
    * @return The id of the open slot, or -1
    */
   protected synchronized int findOpenSlot()
      {
      // Bits at maxInstalledMaps and above come preset from the padding mask, and each slot in use
      // is then set. Example: with slots 0 and 2 in use, this returns 1.
      BigInteger usedSlots = new BigInteger(1, getEmptySlotMask());

      for(final InstalledColormap installedMap: installedList)
         {
         usedSlots = usedSlots.setBit(installedMap.getSlot());
         }

      int result=0;
      while(result<maxInstalledMaps && usedSlots.testBit(result))
         {
         result++;
         }

      // When all of 0..maxInstalledMaps-1 are taken, the result is NOSLOT.
      return result>=maxInstalledMaps? NOSLOT : result;
      }

   /**
    * The mask covers maxInstalledMaps bits rounded up to whole bytes. Example: 16383 slots need
    * 2048 bytes with 1 padding bit; 1 slot needs 1 byte with 7.
    */
   @NotNull
   protected synchronized byte[] getEmptySlotMask()
      {
      final int numbytes = (maxInstalledMaps + 7) >> 3;
      final byte[] result = new byte[numbytes];
      final int padBits = (numbytes<<3) - maxInstalledMaps; // If the number of map slots is not evenly divisible by 8, there is padding in the array at the right end.
      // BigInteger reads bytes big-endian, so the top padBits bits of the first byte are positions
      // maxInstalledMaps and above. Setting them keeps findOpenSlot from treating them as free.
      result[0] = (byte)(Mask.BYTE_MASK<<(8-padBits));
      return result;
      }

   /**
    * Find an implicitly installed colormap for uninstall, choosing the one with the highest
    * removal rank.
    *
    * @param incomingVisual The visual of the colormap we may add
    */
   protected InstalledColormap findImplicitMapToUninstall(final Visual incomingVisual)
      {
      // A rank of 0 never replaces the result, so when every rank is 0 the first implicit slot in
      // the list is returned.
      InstalledColormap result = null;
      int bestRank = 0;

      for(final InstalledColormap installedMap : installedList)
         {
         if (installedMap.getInstallType() == InstalledColormapType.Implicit)
            {
            if (result == null)
               {
               result = installedMap;
               }
            for (final InstalledColormap installedMap2 : installedList)
               {
               if (installedMap2.getInstallType() == InstalledColormapType.Implicit)
                  {
                  // A candidate is ranked against the incoming visual for itself and against each
                  // other implicit slot's visual. Any pair scoring higher wins, and ties keep the
                  // earlier entry.
                  final Visual compareAgainst = (installedMap2 == installedMap)?incomingVisual:installedMap2.colormapList.get(0).getVisual();
                  final int thisRank = rankPossibleRemoval(installedMap, compareAgainst);
                  if (thisRank > bestRank)
                     {
                     result = installedMap;
                     bestRank = thisRank;
                     // Nothing can beat the top rank, so the search stops here.
                     if (bestRank==HIGHESTREPLACEMENTRANK)
                        {
                        return result;
                        }
                     }
                  }
               }
            }
         }
      if (result == null)
         {
         // This is reached only when every slot is explicit, which can happen from
         // getOrMakeOpenSlot when no slot is free.
         throw new IllegalStateException("No implicitly installed colormaps exist to be freed");
         }

      return result;
      }

   /**
    * Rank an installed colormap for removal by its compatibility with another visual. Maps
    * that are not shared rank one higher.
    *
    * @param installedMap The Colormap under consideration
    * @param otherVisual The visual compared against
    * @return The ranking we have calculated for uninstalling this Colormap
    */
   protected int rankPossibleRemoval(final InstalledColormap installedMap, @NotNull final Visual otherVisual)
      {
      // This reads the first map's visual, so the slot must not be empty; uninstallColormap
      // unloads slots that become empty.
      final Visual thisVisual = installedMap.colormapList.get(0).getVisual();

      int result = compatibleColormapRank(thisVisual, otherVisual);

      // Unshared slots rank one higher (for example, 3 becomes 4), but an incompatible 0 stays 0.
      if (result>0 && !installedMap.isShared())
         {
         result ++;
         }

      return result;
      }

   /**
    * Determine if this colormap has been seen before. If it is the same map, or one of the static
    * maps that have identical characteristics and the same screen+visual class, count it as
    * having been seen before.
    *
    * @param colormap The incoming colormap to test
    * @param type The installed type of the compared colormap
    * @return True If we think we have seen this map before
    */
   @SuppressWarnings("StatementWithEmptyBody")
   protected boolean isHandleIdenticalColormap(final Colormap colormap, final InstalledColormapType type)
      {
      // Despite the name, this may add the map to a slot; true means the caller must not load it
      // again.
      InstalledColormap shareableSlot = null;

      for (final InstalledColormap installedMap : installedList)
         {
         for(final Colormap installedColormap : installedMap.colormapList)
            {
            if (installedColormap == colormap)
               {
               // A shared map has a single user request assign it as explicit
               if (type == InstalledColormapType.Explicit
                     || installedMap.getInstallType() == InstalledColormapType.Explicit)
                  {
                  // Reinstalling a map that is already present moves its slot to the head as
                  // Explicit. An implicit request that finds an explicit slot also moves that slot
                  // to the head.
                  promoteToExplicit(installedMap);
                  }
               return true;
               }
            else if (colormap.isStatic()
                  && colormap.getVisual().getVisualClass() == installedColormap.getVisual().getVisualClass()
                  && isRastersCompatible(colormap.getVisual(), installedColormap.getVisual()))
               {
               // The last compatible slot in list order wins, and the map joins it without
               // changing that slot's install type.
               shareableSlot = installedMap;
               }
            }
         }

      final boolean result = shareableSlot!=null;

      if (result)
         {
         shareableSlot.add(colormap);
         }

      return result;
      }

   /**
    * Load the given Colormap into the given slot, return the new InstalledState object
    *
    * @param cmap The colormap to load
    * @param slot The slot to load it into
    * @param type Explicit if the user explicitly requested this Colormap to be installed
    * @return The new InstalledState reference created to keep track of the loaded Colormap
    */
   protected InstalledColormap loadSlot(final Colormap cmap, final int slot, final InstalledColormapType type)
      {
      // The ddx may return a fixed-up object, and that object is what gets tracked. The newest
      // slot always goes to the head.
      final InstalledColormap installedMap = ddxInstallColormap(slot, type, cmap);

      installedList.add(0,installedMap);

      return installedMap;
      }

   /**
    * Unload this installation slot
    *
    * @param installedMap The InstalledColormap representing the slot's current contents
    */
   protected void unloadSlot(final InstalledColormap installedMap)
      {
      // Each map is removed through InstalledColormap.remove rather than by clearing the list
      // directly.
      while(!installedMap.colormapList.isEmpty())
         {
         installedMap.remove(installedMap.colormapList.get(0));
         }
      installedList.remove(installedMap);
      }

   /**
    * Move the given map to the head of the list, marking it as explicit
    *
    * @param installedMap The map to promote
    */
   protected void promoteToExplicit(final InstalledColormap installedMap)
      {
      // Removing the entry first keeps it from appearing twice.
      installedList.remove(installedMap);
      installedMap.setInstallType(InstalledColormapType.Explicit);
      installedList.add(0,installedMap);
      }

   /**
    * Return an open slot in the table, attempt to make one if there is none available
    *
    * @param colormap The colormap we want to make a slot for
    * @return The new slot id
    */
   protected int getOrMakeOpenSlot(final Colormap colormap)
      {
      // The evicted slot's number is reused directly for the new map.
      int result = findOpenSlot();

      if (result == NOSLOT)
         {
         final InstalledColormap implicitMap = findImplicitMapToUninstall(colormap.getVisual());
         result = implicitMap.getSlot();
         unloadSlot(implicitMap);
         }

      return result;
      }

   /**
    * Find the installed slot that is most appropriate for this window
    *
    * @param windowColormap The colormap of the client drawable
    * @return The colormap installed that is best for this window
    */
   @SuppressWarnings("UnusedDeclaration")
   @Nullable
   public synchronized InstalledColormap getSlotForWindowColormap(final Colormap windowColormap)
      {
      InstalledColormap result = null;
      int resultRank = 0;

      for(final InstalledColormap installedMap:installedList)
         {
         for (final Colormap colormap : installedMap.colormapList)
            {
            // An exact match returns at once, even on the event dispatch thread, and loads
            // nothing.
            if (colormap == windowColormap)
               {
               return installedMap;
               }
            final int rank = compatibleColormapRank(windowColormap.getVisual(), colormap.getVisual());
            if (rank > resultRank)
               {
               resultRank = rank;
               result = installedMap;
               }
            }
         }

      // Nothing is installed on the event dispatch thread, so there the result is only the best
      // compatible slot already installed, or null.
      final boolean isEDT = SwingUtilities.isEventDispatchThread();
      if (!isEDT)
         {
         // With no compatible slot, this may evict an implicit slot, and it throws if all slots
         // are explicit. With a compatible slot, it loads only into a free one. A successful load
         // replaces the compatible result.
         final int openSlot = (resultRank == 0 ? getOrMakeOpenSlot(windowColormap) : findOpenSlot());
         if (openSlot != NOSLOT)
            {
            result = loadSlot(windowColormap, openSlot, InstalledColormapType.Implicit);
            }
         }

      if (result == null)
         {
         StringBuilder builder = new StringBuilder("No compatible colormap is installed, ");
         if (isEDT)
            {
            builder.append("and the EventDispatchThread cannot install one");
            }
         else
            {
            builder.append("and no slots are available for install");
            }
         logger.warn(builder.toString());
         }

      return result;
      }

   /**
    * Rank how well an installed colormap's visual can serve a desired visual.
    *
    * @param desired The drawable visual we match.
    * @param installed The visual of the screen drawable's colormap
    * @return The zero(bad) or a small ordinal number indicating a degree of compatability
    */
   protected int compatibleColormapRank(@NotNull final Visual desired,  final Visual installed)
      {
      // Incompatible rasters rank 0. Otherwise the rank comes from the installed visual's class,
      // not the desired one.
      return isRastersCompatible(desired, installed) ? installed.getVisualClass().getRank():0;
      }

   protected boolean isRastersCompatible(final Visual v1, final Visual v2)
      {
      final boolean result;
      // Indexed and non-indexed visuals never match. Indexed ones need equal depth; the others
      // need equal red, green, blue and alpha masks.
      if (v1.getVisualClass().isIndexed() == v2.getVisualClass().isIndexed())
         {
         if (v1.getVisualClass().isIndexed())
            {
            result = v1.getDepth() == v2.getDepth();
            }
         else
            {
            result =
            v1.getRedMask()==v2.getRedMask() &&
                  v1.getGreenMask()==v2.getGreenMask() &&
                  v1.getBlueMask()==v2.getBlueMask()  &&
                  v1.getAlphaMask()==v2.getAlphaMask();
            }

         }
      else
         {
         result = false;
         }
      return result;
      }

   /**
    * Return a string that describes this colormap table. Give the maximum and minimum
    * settings, and list the installed colormap chain.
    *
    * @return The description
    */
   @Override
   public synchronized String toString()
      {
      // Example: min 1 and max 16383 print "1 Required + 16382 Optional slots: ".
      final StringBuilder result = new StringBuilder()
            .append(minInstalledMaps)
            .append(" Required + ")
            .append(maxInstalledMaps-minInstalledMaps )
            .append(" Optional slots: ");

      boolean several = false;
      for(final InstalledColormap imap : installedList)
         {
         if (several)
            {
            result.append(' ');
            }
         result.append(imap.toString());
         several = true;
         }

      return result.toString();
      }

   private void writeObject(final ObjectOutputStream out) throws IOException
      {
      // The static logger is not part of the serialized form.
      out.defaultWriteObject();
      }

   private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
      {
      in.defaultReadObject();
      }

   @Override public synchronized boolean equals(@Nullable final Object obj)
      {
      if (this == obj) return true;
      if (obj == null || getClass() != obj.getClass()) return false;

      final ColormapManager that = (ColormapManager)obj;

      // screen is not compared; it is marked OmitFromEqualsAndHashCode. Comparing installedList
      // relies on InstalledColormap.equals.
      if (maxInstalledMaps != that.maxInstalledMaps) return false;
      if (minInstalledMaps != that.minInstalledMaps) return false;
      //noinspection SimplifiableIfStatement
      if (!installedList.equals(that.installedList)) return false;

      return true;
      }

   @Override public synchronized int hashCode()
      {
      int result = minInstalledMaps;
      result = 31 * result + maxInstalledMaps;
      result = 31 * result + installedList.hashCode();
      return result;
      }

   }
