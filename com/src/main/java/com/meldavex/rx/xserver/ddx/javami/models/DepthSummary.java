/*
 * Sorts every visual of the given depths into colormap kinds and counts how many kinds there are
 * and how many are dynamic. Indexed visuals share one kind per DataBuffer data type of their
 * depth, and all other visuals share one kind per PixelSpec. The constructor does all the counting
 * once, and the getters return the fixed totals.
 */
package com.meldavex.rx.xserver.ddx.javami.models;

import com.meldavex.rx.xserver.dix.Depth;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.visual.PixelSpec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Counts the distinct colormap kinds needed by a set of depths, and how many
 * of them are dynamic.
 */
public class DepthSummary
{
   private static class ColormapData
   {
      // Default value is false.
      protected boolean isDynamic = false;


      protected ColormapData() {}
   }




   private final int nDistinctColormaps;
   private final int nDistinctDynamicColormaps;


   public DepthSummary( @NotNull final List<Depth> _depths )
   {
      Map<Integer, ColormapData> indexedColormaps = new HashMap<Integer, ColormapData>();
      Map<PixelSpec, ColormapData> directColormaps = new HashMap<PixelSpec, ColormapData>();

      ColormapData cmapData;
      for (Depth depth : _depths)
      {
         for (Visual vis : depth.getVisuals())
         {
            if (vis.getVisualClass().isIndexed())
            {
               // Depths up to 8 map to TYPE_BYTE, 9 to 16 to TYPE_USHORT and higher to TYPE_INT,
               // so indexed depths 4 and 8 share one kind while depth 16 adds a second.
               Integer key = DataBufferHelper.getDataType(depth.getDepth());
               cmapData = indexedColormaps.get(key);
               if (cmapData == null)
               {
                  cmapData = new ColormapData();
                  indexedColormaps.put(key, cmapData);
               }
            }
            else
            {
               // Non-indexed visuals whose PixelSpec keys match as HashMap keys fall into one
               // entry.
               PixelSpec key = vis.getPixelSpec();
               cmapData = directColormaps.get(key);
               if (cmapData == null)
               {
                  cmapData = new ColormapData();
                  directColormaps.put(key, cmapData);
               }
            }

            // The flag only ever goes from false to true, so one dynamic visual marks the whole
            // kind, and a later static visual never clears it.
            if (vis.getVisualClass().isDynamic())
            {
               cmapData.isDynamic = true;
            }
         }
      }


      // Each map value is one distinct kind; an empty depth list leaves both counts at zero.
      int nDistinct = 0;
      int nDynamic = 0;

      for (ColormapData colormapData : indexedColormaps.values())
      {
         nDistinct++;
         if (colormapData.isDynamic)
         {
            nDynamic++;
         }
      }

      for (ColormapData colormapData : directColormaps.values())
      {
         nDistinct++;
         if (colormapData.isDynamic)
         {
            nDynamic++;
         }
      }

      nDistinctColormaps = nDistinct;
      nDistinctDynamicColormaps = nDynamic;
   }


   public int getNDistinctColormaps()
   {
      return nDistinctColormaps;
   }

   public int getNDistinctDynamicColormaps()
   {
      return nDistinctDynamicColormaps;
   }
}
