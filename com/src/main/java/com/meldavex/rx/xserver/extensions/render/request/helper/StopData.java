/*
 * Validates a gradient's stop offsets and their colours and keeps a cleaned copy in which each
 * offset appears once, in ascending order. Offsets outside 0 to 1, or offsets that go backwards,
 * raise a BadValue error carrying the offending raw value.
 */
package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StopData {

   public final RawFIXED[] stops;
   public final RawCOLOR[] colors;

   /**
    * Mismatched array lengths throw IllegalStateException rather than an X error; an empty list is
    * a BadValue error.
    */
   public StopData(RawFIXED[] rawStops, RawCOLOR[] rawColors) throws ErrorException {
      if (rawStops.length != rawColors.length) {
         throw new IllegalStateException("Stops and Colors are of different lengths:" + Arrays.toString(rawStops) + " versus " + Arrays.toString(rawColors));
      }

      if (rawStops.length == 0) {
         throw new ErrorException("No stops were specified", ErrorCode.BadValue,0);
      }

      float previousStop = 0;

      List<RawFIXED> tempStops = new ArrayList<RawFIXED>(rawStops.length);
      List<RawCOLOR> tempColors = new ArrayList<RawCOLOR>(rawColors.length);
      for (int i = 0; i < rawStops.length; i++) {
         RawFIXED stop = rawStops[i];
         float stopValue = stop.getFloat();
         if ((stopValue < 0) || (stopValue > 1.0f)) {
            throw new ErrorException("A stop value is out of range (0.0 - 1.0 inclusive)", ErrorCode.BadValue, stop.value);
         }
         if (i > 0 && previousStop > stopValue) {
            throw new ErrorException("A stop value is not in ascending order", ErrorCode.BadValue, stop.value);
         }
         // Repeated offsets keep only the first stop and its colour: stops 0, 0.5, 0.5, 1 become
         // 0, 0.5, 1, with the colours at indexes 0, 1 and 3.
         if (i == 0 || previousStop < stopValue) {
            tempStops.add(stop);
            tempColors.add(rawColors[i]);
         }
         previousStop = stopValue;
      }
      //  Save the cleansed stops + colors
      stops = tempStops.toArray(new RawFIXED[tempStops.size()]);
      colors = tempColors.toArray(new RawCOLOR[tempColors.size()]);
   }
}
