/*
 * Fallback handler that asks the AWT toolkit of the given window for the caps-lock state. It keeps
 * no shift-key record, never drops a second shift key-up, and always latches.
 */
package com.meldavex.rx.xserver.dix.device.eventprocessor;

import java.awt.Window;
import java.awt.event.KeyEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Base default (fallback) key handling adapter.
 */
class NativeKeyHandlingDefault implements INativeKeyHandling {
   private static final Logger logger = LogManager.getLogger();

   @NotNull
   public static final INativeKeyHandling instance = new NativeKeyHandlingDefault();

   /**
    * Makes sure the unsupported-operation error is logged only once per instance; it is also the
    * only state that equals and hashCode compare.
    */
   private boolean unsupportedExceptionLogged = false;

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
   public boolean isCapsLockSet(@NotNull Window window) {
      boolean result = false;
      try {
         result = window.getToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
      } catch (UnsupportedOperationException e) {
         // When the toolkit cannot report the state, the method returns false.
         if (!unsupportedExceptionLogged) {
            logger.error("Caps Lock state cannot be determined on this platform", e);
            unsupportedExceptionLogged = true;
         }
      }
      return result;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      NativeKeyHandlingDefault that = (NativeKeyHandlingDefault)o;
      return unsupportedExceptionLogged == that.unsupportedExceptionLogged;
   }

   @Override
   public int hashCode() {
      return unsupportedExceptionLogged ? 1 : 0;
   }
}
