package com.meldavex.rx.xserver.dix.device.eventprocessor;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

/**
 * Basic class for device event processors.
 * The main feature of this class is the finalized processEvent method that performs necessary initialization before delegating
 * to overriding classes to validate and process events.
 */
public abstract class BaseEventProcessor implements IEventProcessor {
   @OmitFromEqualsAndHashCode
   protected final DeviceInt device;

   protected BaseEventProcessor(DeviceInt device) {
      this.device = device;
   }

   /**
    * Walks from the device's sprite window to its server, so the sprite must have a window before
    * any event is processed.
    */
   protected final XServer getServer() {
      return device.getServerSprite().getWin().getServer();
   }

   @Override
   final public void processEvent(XEvent event) {
      // Update the time for the device to the latest request time of the server
      XServer xServer = getServer();

      // The device time is taken from the server's last request time before any subclass runs, so
      // validateAndProcessEvent always sees that update.
      device.getCurrentTime().update(xServer.getLastRequestTime());

      validateAndProcessEvent(event);
   }

   /**
    * Validates and processes the event passed in. Note that processEvent is final and it is that method that is responsible
    * for delegating to this call.
    *
    * @param event event to process
    */
   public abstract void validateAndProcessEvent(XEvent event);

   /**
    * Two processors are equal when they share a concrete class, whatever their device; the
    * constant hash code keeps hashCode consistent with that.
    */
   @Override
   public boolean equals(Object obj) {
      return (obj != null && this.getClass() == obj.getClass());
   }

   @Override
   public int hashCode() {
      return 0;
   }
}
