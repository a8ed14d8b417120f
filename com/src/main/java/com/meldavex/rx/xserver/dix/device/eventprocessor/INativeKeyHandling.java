package com.meldavex.rx.xserver.dix.device.eventprocessor;

import java.awt.Window;
import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Manages key latching and the current caps-lock state.
 */
public interface INativeKeyHandling extends Serializable {
   /**
    * @return 0 or a keycode of a shift keydown event
    */
   int getFirstShiftDown();

   /**
    * Pass 0 to clear, matching the 0 that getFirstShiftDown reports when no shift keydown is
    * recorded.
    */
   void setFirstShiftDown(int key);

   /**
    * For native window ports, mainly MS Windows.
    * Decide to drop the second shift key up if true
    */
   boolean isSecondShiftKeyUpIgnored();

   /**
    * @return true if shift, meta-shift, control, and alt should be latching (same state until the next base non-modifier is keyed down)
    */
   boolean isDoLatching();

   /**
    * Query for the cap-lock state
    */
   boolean isCapsLockSet(@Nullable Window window);
}
