/*
 * Lists garbage-collection time targets as a default plus one entry for each whole percent from 1
 * to 12, each with a fixed ratio value. toString gives a localized label and uses the ordinal as
 * the percent figure, so PERCENT_3 shows 3.
 */
package com.meldavex.rx.javatuner.model;

import com.meldavex.rx.javatuner.view.JavaTunerResources;
import com.meldavex.rx.launcher.ResourceUtils;

import java.text.MessageFormat;

public enum GCTimePercent {
   DEFAULT(999), PERCENT_1(99), PERCENT_2(49), PERCENT_3(33),
   PERCENT_4(25), PERCENT_5(19), PERCENT_6(15), PERCENT_7(13),
   PERCENT_8(12), PERCENT_9(10), PERCENT_10(9), PERCENT_11(8), PERCENT_12(7);

   private final int ratio;

   GCTimePercent(int n) {
      ratio = n;
   }

   public int getRatio() {
      // DEFAULT's stored 999 is never returned; PERCENT_3, for example, returns 33.
      if (this.ordinal() == 0) {
         throw new IllegalArgumentException("Ratio is undefined for DEFAULT");
      }
      return ratio;
   }

   @Override
   public String toString() {
      return this == DEFAULT ?
            JavaTunerResources.resources.getString("MainPGcTimeTarget_LIST_Default")  :
            MessageFormat.format(ResourceUtils.forMessageFormat(JavaTunerResources.resources.getString("MainPGcTimeTarget_LIST_Percent")), this.ordinal());
   }
}
