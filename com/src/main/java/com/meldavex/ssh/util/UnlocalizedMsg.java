/*
 * Stores one string at construction and hands it back unchanged from all four accessors, toString
 * included; the locale argument is ignored.
 */
package com.meldavex.ssh.util;

import java.io.Serializable;
import java.util.Locale;

/**
 * A message that has no resource bundle entry, for example the text of a caught exception. It is
 * the same in every locale.
 */
public class UnlocalizedMsg implements Msg, Serializable
{
   /**
    * Not checked for null, so a null is returned as is by every accessor.
    */
   private final String msg;

   public UnlocalizedMsg(String msg)
   {
      this.msg = msg;
   }

   @Override
   public String getMessage()
   {
      return msg;
   }

   @Override
   public String getLocalizedMessage()
   {
      return msg;
   }

   @Override
   public String getLocalizedMessage(Locale locale)
   {
      return msg;
   }

   @Override
   public String toString()
   {
      return msg;
   }
}
