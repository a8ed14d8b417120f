/*
 * Picks the key handler once, when the class loads, and the rest of the code reads it through the
 * public static field. A headless environment always gets the default handler. On a display,
 * Windows gets a new MS Windows handler and other platforms get the shared UNIX handler. Each
 * native handler is used only if RxAWT reports caps-lock support and a trial isCapsLockSet(null)
 * call does not throw UnsatisfiedLinkError; otherwise the default handler is used.
 */
package com.meldavex.rx.xserver.dix.device.eventprocessor;

import com.meldavex.rx.jni.awt.RxAWT;
import com.meldavex.rx.util.Platform;

import java.awt.GraphicsEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Set the correct key handler
 */
public class NativeKeyHandling {
   /**
    * Every branch of the static block below assigns this field, so it is non-null once the class
    * has loaded.
    */
   static @NotNull
   public INativeKeyHandling instance;

   private static final Logger logger = LogManager.getLogger();

   static {
      // The headless check comes first, so no native probe runs when there is no display.
      if (GraphicsEnvironment.isHeadless()) {
         instance = NativeKeyHandlingDefault.instance;
         logger.debug("Set generic key handling (for a headless environment)");
      } else {
         if (Platform.isWindows()) {
            if (isWindowsImplemented()) {
               instance = new NativeKeyHandlingMSWindows();
               logger.debug("Set key handling for MS Windows");
            } else {
               instance = NativeKeyHandlingDefault.instance;
               logger.error("MS Windows isCapsLockSet() not implemented, reverting to the default Java key handler");
            }
         } else {                   // any other platform uses the UNIX key handling if available
            if (isUnixImplemented()) {
               instance = NativeKeyHandlingUx.instance;
               logger.debug("Set key handling for UNIX");
            } else {
               instance = NativeKeyHandlingDefault.instance;
               logger.warn("UNIX isCapsLockSet() not implemented, reverting to the default Java key handler");
            }
         }
      }
   }

   private static boolean isWindowsImplemented() {
      if (!RxAWT.isIsCapsLockSetImplemented()) {
         return false;
      }
      boolean result = true;
      try {
         NativeKeyHandlingMSWindows test = new NativeKeyHandlingMSWindows();
         // Probing with a null window is fine because the MS Windows handler ignores the window;
         // the call only tests whether the native method links.
         test.isCapsLockSet(null);
      } catch (UnsatisfiedLinkError e) {
         result = false;
      }
      return result;
   }

   private static boolean isUnixImplemented() {
      if (!RxAWT.isIsCapsLockSetImplemented()) {
         return false;
      }
      boolean result = true;
      try {
         INativeKeyHandling test = NativeKeyHandlingUx.instance;
         // The UNIX handler catches RuntimeException itself, so only a link error can reach the
         // catch below.
         test.isCapsLockSet(null);
      } catch (UnsatisfiedLinkError e) {
         result = false;
      }
      return result;
   }

   private NativeKeyHandling() {}
}
