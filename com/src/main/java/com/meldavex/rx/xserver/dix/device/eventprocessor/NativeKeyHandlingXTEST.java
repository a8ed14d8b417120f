package com.meldavex.rx.xserver.dix.device.eventprocessor;

import com.meldavex.rx.util.SystemProperties;

import org.jetbrains.annotations.NotNull;

/**
 * When running the XTEST extension, do not do latching except with the proper system property to override this.
 */
public class NativeKeyHandlingXTEST extends NativeKeyHandlingDefault {
   @NotNull
   public static final INativeKeyHandling instance = new NativeKeyHandlingXTEST();

   private NativeKeyHandlingXTEST() {}

   @Override
   public boolean isDoLatching() {
      // Latching stays off unless the system property is true; everything else, including the
      // window-based Caps Lock query, comes from the default handler.
      return SystemProperties.XTestSupportLatchingKeys.isTrue();
   }
}
