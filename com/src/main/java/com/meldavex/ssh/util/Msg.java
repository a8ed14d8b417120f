package com.meldavex.ssh.util;

import java.util.Locale;

/**
 * Defines functions that provide user messages
 * to clients.
 */
public interface Msg
{
   /**
    * Gets the message in English.
    * @return the message in English
    */
   public String getMessage();
   /**
    * Gets the localized version of the message
    * in the default locale.
    * @return the localized message
    */
   public String getLocalizedMessage();

   /**
    * Gets the localized version of the message
    * in the given locale.
    * @param locale the locale for which the message is desired.
    * @return the localized message
    */
   public String getLocalizedMessage(Locale locale);
}
