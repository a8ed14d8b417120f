/*
 * Windows handler that records the keycode of the first shift key pressed and asks callers to drop
 * the second shift key-up. It reads caps lock natively through RxAWT and does not use the window.
 */
package com.meldavex.rx.xserver.dix.device.eventprocessor;

import com.meldavex.rx.jni.awt.RxAWT;

import java.awt.Window;

import org.jetbrains.annotations.Nullable;

/**
 * Microsoft Windows key handling
 */
class NativeKeyHandlingMSWindows implements INativeKeyHandling {
   /**
    * 0 means no shift key is recorded; equals and hashCode use only this value.
    */
   protected int lastShiftKey = 0;

   @Override
   public boolean equals(@Nullable Object obj) {
      if (this == obj) return true;
      if (obj == null || getClass() != obj.getClass()) return false;
      NativeKeyHandlingMSWindows that = (NativeKeyHandlingMSWindows)obj;
      return lastShiftKey == that.lastShiftKey;
   }

   @Override
   public int hashCode() {
      return lastShiftKey;
   }

   @Override
   public int getFirstShiftDown() {
      return this.lastShiftKey;
   }

   @Override
   public void setFirstShiftDown(int key) {
      this.lastShiftKey = key;
   }

   @Override
   public boolean isSecondShiftKeyUpIgnored() {
      return true;
   }

   @Override
   public boolean isDoLatching() {
      return true;
   }

   @Override
   public boolean isCapsLockSet(@Nullable Window window) {
      return RxAWT.isCapsLockSet();
   }
}
