package com.meldavex.rx.xserver.dix.device.eventprocessor;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.InputClient;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xevent.KeyButtonPointerEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;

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
    * Delivers the XI2 raw event of a device event to each client that selected it on a root
    * window, before grabs and focus decide where the event itself goes.
    *
    * @param event the key, button or motion event of this device
    * @param time  the time the raw event carries
    */
   protected final void deliverRawEvent(KeyButtonPointerEvent event, int time) {
      final XInput2EventCode rawType = XInput2EventCode.getXI2RawType(event.getType());
      for (IScreen screen : getServer().getGlobals().getScreenManager().getScreens()) {
         final Window root = screen.getRootWindow();
         writeRawEvent(root.getClient(), root.getEventMask(), rawType, event, time);
         for (InputClient other : root.getOtherClients()) {
            writeRawEvent(other.getClient(), other.getMask(), rawType, event, time);
         }
      }
   }

   private void writeRawEvent(Client client, IWindowEventRegistrations mask, XInput2EventCode rawType,
                              KeyButtonPointerEvent event, int time) {
      // Like tryClientEvents, the server client and gone clients get nothing.
      if (!client.isServerClient() && !client.isClientGone()
            && mask.getXI2(device.getIntegerID(), device.isXI2Master()).contains(rawType)) {
         final IRawEvent raw = event.getXI2RawDeviceEvent(client.getClientIndex(), client.getSequence(), device, time);
         client.writeEvents(new IRawEvent[] {raw});
      }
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
