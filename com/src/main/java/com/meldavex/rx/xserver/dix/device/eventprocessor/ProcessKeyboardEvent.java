package com.meldavex.rx.xserver.dix.device.eventprocessor;

import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass;
import com.meldavex.rx.xserver.dix.structures.FocusSpec;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.dix.xevent.FocusEvent;
import com.meldavex.rx.xserver.dix.xevent.FocusInEvent;
import com.meldavex.rx.xserver.dix.xevent.FocusOutEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyPressEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Performs the keyboard event processing and focus-management for a device.
 */
public class ProcessKeyboardEvent extends BaseEventProcessor {
   public ProcessKeyboardEvent(DeviceInt device) {
      super(device);
   }

   /**
    * Only key press, key release, focus in and focus out are accepted; any other event throws.
    */
   @Override
   public void validateAndProcessEvent(@NotNull XEvent event) {
      // Only process if event type can be processed.

      if (event instanceof KeyPressEvent || event instanceof KeyReleaseEvent) {
         processKeyUpDownEvent((KeyButtonPointerEvent)event);

         // The XKB flush runs after the key event has been delivered or dropped.
         device.flushXkbForEvent(event.getDetail(), event.getType());

         resetKeyboardIdleTimer();
      } else if (event instanceof FocusInEvent) {
         processFocusChanged(new FocusSpec(((FocusEvent)event).getEventWindow()));
      } else if (event instanceof FocusOutEvent) {
         // A focus out sets the focus to None rather than to a window.
         processFocusChanged(new FocusSpec(InputFocusRevertTo.None));
      } else {
         throw new IllegalStateException("An unknown XEvent object was handed to ProcessKeyboardEvent");
      }
   }

   private void resetKeyboardIdleTimer() {
      device.resetIdleTime(getServer());
   }

   /**
    * Called only for up and down events, this routine delivers the up and down events either to an active grab
    * or to the focus window.
    *
    * @param event key event to deliver
    */
   protected void processKeyUpDownEvent(@NotNull KeyButtonPointerEvent event) {
      KeyboardDevice keybd = (KeyboardDevice)device;
      KeyClass keyc = keybd.getKey();

      Sprite serverSprite = device.getServerSprite();

      InputInfo inputInfo = event.getRoot().getServer().getGlobals().getInputInfo();

      int key = event.getDetail();

      boolean deactivateGrab = false;

      // Modifiers are a composite of the key state and the mouse button state (because the mouse button press affects state when dragging).

      event.setState(inputInfo.getPointer().getButton().getCompositeState(keyc.getState()));

      // Root coordinates come from the sprite hotspot, and the event is stamped with server time
      // before any delivery.
      event.setRootXY(serverSprite.getHotLogical());
      event.setTimeToServer();

      if (event instanceof KeyPressEvent) {       // Pressing a key. (special case)
         // A press for a key that is already down is a repeat. For a non-modifier key, a release
         // is synthesized and then the press is run again, by which point the key is up and the
         // normal path applies. Repeats of modifier keys are dropped.
         if (keyc.isKeyDown(key)) {
            if (!keyc.doesKeyAffectAnyModifiers(key)) {
               // Fake a release event for this key first.
               keybd.getInputProc().processEvent(new KeyReleaseEvent(event));

               // Then deliver the press event again.
               keybd.getInputProc().processEvent(event);
            }

            return;
         }

         // Key state changes only after the repeat check, so a dropped repeat leaves the motion
         // hint and key map untouched.
         inputInfo.getPointer().getValuator().setMotionHintWindow(null);

         keybd.setKeyDown(key);
         deliverRawEvent(event, event.getTime());

         if (!keybd.isGrabbed()) {
            // Passive grabs are checked only when no grab is active. If one activates, the
            // activating key is recorded so that its release can end the grab, and this method
            // returns without delivering the event.
            if (keybd.checkDeviceGrabs(event, 0)) {
               keybd.setActivatingKey(key);
               return;
            }
         }
      } else {                          // Must be a key release
         // Releases for keys that are not down are dropped, so clients never see an unmatched
         // release.
         if (!keyc.isKeyDown(key)) {    // The key isn't down, so there is nothing to release
            return;
         }
         deliverRawEvent(event, event.getTime());

         inputInfo.getPointer().getValuator().setMotionHintWindow(null);

         keybd.setKeyUp(key);

         // See if this key release will deactivate a grab.
         deactivateGrab = keybd.isGrabbed() && keybd.isFromPassiveGrab() && (keybd.getActivatingKey() == key);
      }

      // The release is delivered while the grab is still active, so the grabbing client receives
      // it; only then is the grab deactivated.
      if (keybd.isGrabbed()) {
         keybd.deliverGrabbedEvent(event, deactivateGrab);
      } else if (serverSprite.getWin() != null) {
         // Deliver the event using the focus.
         serverSprite.getWin().deliverFocusedEvent(keybd, event);
      }

      if (deactivateGrab) {
         keybd.deactivateGrab();
      }
   }

   /**
    * Set the user-level focus for this device.
    *
    * @param toWin window to focus on
    */
   void processFocusChanged(FocusSpec toWin) {
      // The focus is set with revert-to None and stamped with the device's current time.
      device.getFocus().setFocus(toWin, InputFocusRevertTo.None, device.getCurrentTime());
   }

   @Override
   public boolean isNotQueuingProcessor() {
      // True because keyboard events must run in network order with other events.
      return true;
   }
}
