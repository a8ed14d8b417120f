/*
 * Holds RMI timing settings: a timeout read from a system property limited to
 * 1..Integer.MAX_VALUE, and minutes as the unit.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.util.SystemProperties;

import java.util.concurrent.TimeUnit;

public class RMIConstants
{
   private RMIConstants()
   {
   }

   public static final int RMI_TIMEOUT = SystemProperties.RMITimeout.getIntegerInRange(1, Integer.MAX_VALUE);
   /**
    * Capped at 5 and never above the timeout; a timeout of 3 gives 3.
    */
   static final int RMI_WARN_INTERVAL = Math.min(5, RMI_TIMEOUT);
   public static final TimeUnit RMI_TIME_UNIT = TimeUnit.MINUTES;
}
