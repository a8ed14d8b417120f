/*
 * XID subtype for alarms; its name comes back from toStringName as ALARM.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

import com.meldavex.rx.xserver.dix.structures.XID;

public class AlarmID extends XID

   {
   public AlarmID(int value)
      {super(value);}

   @Override
   public String toStringName()
      {return "ALARM";}
   }
