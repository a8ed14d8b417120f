package com.meldavex.rx.xserver.dix.device.eventprocessor;

import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.io.Serializable;

/**
 * Base interface for the device event processors.
 */
public interface IEventProcessor extends Serializable {
   /**
    * Process event.
    *
    * @param event event to process
    */
   void processEvent(XEvent event);

   /**
    * Returns true if the event processor is not one that queues the event up, i.e., would need to run in sequence with other events
    * for the ordering to match the network order.
    *
    * @return true if the event processor needs in-order processing
    */
   boolean isNotQueuingProcessor();
}
