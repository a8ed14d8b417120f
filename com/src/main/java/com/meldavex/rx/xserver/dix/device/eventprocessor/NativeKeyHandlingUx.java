/*
 * UNIX handler that keeps no shift state and always latches. It reads caps lock natively through
 * RxAWT, whatever window is passed.
 */
package com.meldavex.rx.xserver.dix.device.eventprocessor;

import com.meldavex.rx.jni.awt.RxAWT;

import java.awt.Window;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Implement the Caps Lock test for UNIX.
 */
class NativeKeyHandlingUx implements INativeKeyHandling {
   public static final Logger logger = LogManager.getLogger();

   @NotNull
   public static final INativeKeyHandling instance = new NativeKeyHandlingUx();

   private NativeKeyHandlingUx() {}

   @Override
   public int getFirstShiftDown() {
      return 0;
   }

   @Override
   public void setFirstShiftDown(int key) {
   }

   @Override
   public boolean isSecondShiftKeyUpIgnored() {
      return false;
   }

   @Override
   public boolean isDoLatching() {
      return true;
   }

   @Override
   public boolean isCapsLockSet(Window window) {
      // A RuntimeException from the native call is logged and reported as caps lock off. An
      // UnsatisfiedLinkError is an Error, so it still propagates, and the probe in
      // NativeKeyHandling depends on that.
      try {
         return RxAWT.isCapsLockSet();
      } catch (RuntimeException e) {
         logger.error("Caps Lock detection failed in RxAWT library", e);
         return false;
      }
   }
}
