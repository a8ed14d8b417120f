package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.replay.aversion3.model.packetmodel.BasePacketModel;

/**
 * Filter that accepts every packet. It keeps no state, so the one shared instance serves all
 * callers.
 */
public class EmptyPacketFilter implements Filter<BasePacketModel>
{
   /** There is only the need for one instance of this class. */
   public  static final Filter<BasePacketModel> instance = new EmptyPacketFilter();

   /**
    *  Private constructor that prevents instances from being created by other classes.
    */
   private EmptyPacketFilter()
   {
   }

   @Override
   public boolean accept(BasePacketModel value)
   {
      return true;
   }
}
