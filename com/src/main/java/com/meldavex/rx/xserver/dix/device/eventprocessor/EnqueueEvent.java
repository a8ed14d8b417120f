package com.meldavex.rx.xserver.dix.device.eventprocessor;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

/**
 * Enqueues KeyButtonPointer events for later delivery
 */
public class EnqueueEvent extends BaseEventProcessor {
   public EnqueueEvent(DeviceInt device) {
      super(device);
   }

   @Override
   public void validateAndProcessEvent(XEvent event) {
      // Any event that is not a KeyButtonPointerEvent is dropped without notice.
      if (event instanceof KeyButtonPointerEvent) {
         device.getInputInfo().getQueuedEvents().enqueueEvent((KeyButtonPointerEvent)event, device);
      }
   }

   /**
    * Just enqueues the event so does NOT need to run in sequence
    *
    * @return false
    */
   @Override
   public boolean isNotQueuingProcessor() {
      // False because the event is only queued here; its ordering is settled when the queue is
      // drained.
      return false;
   }
}
