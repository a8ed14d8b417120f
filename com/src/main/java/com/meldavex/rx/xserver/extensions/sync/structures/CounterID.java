/*
 * XID subtype for counters; its name comes back from toStringName as COUNTER.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

import com.meldavex.rx.xserver.dix.structures.XID;

public class CounterID extends XID

   {
   public CounterID(int value)
      {super(value);}

   @Override
   public String toStringName()
      {return "COUNTER";}
   }
