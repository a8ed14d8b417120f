package com.meldavex.ssh.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * LocalizedMsg provides a way to get a localized text message
 * out of a particular resource bundle.  An array of optional
 * parameters provide a simple convention for iteratively
 * building a message.
 */
public class LocalizedMsg implements Msg, Serializable
{
   private final String msgBundle;
   private final String msgKey;
   private final Object[] msgParams;

   /**
    * Creates a message object that gets its value from the
    * specified bundle.
    * @param msgBundle A Resource bundle.
    * @param msgKey The resource key in the resource
    * bundle.  If the bundle is null, the key is returned
    * unadulterated.
    */
   public LocalizedMsg(String msgBundle, String msgKey)
   {
      this(msgBundle, msgKey, null);
   }

   /**
    * Creates a message object that gets its value from the
    * specified bundle and is updated with the passed in parameters.
    * @param msgBundle a resource bundle.
    * @param msgKey the key to the message in the resource
    * bundle.  If the bundle is null, the key is returned
    * unadulterated.
    * @param msgParams An array of (possibly null) objects
    * all of which must have toString implemented.  Instances
    * of Msg are localized in the same locale as the message.
    */
   public LocalizedMsg(String msgBundle, String msgKey, Object[] msgParams)
   {
      this.msgBundle = msgBundle;
      this.msgKey = msgKey;
      // The params array reference is kept without copying, so later changes by the caller show up
      // in the message. Serialisation needs every param to be Serializable.
      this.msgParams = msgParams;
   }

   /**
    * Gets the message in English.
    * @return The message in English.
    */
   @Override
   public String getMessage()
   {
      return getLocalizedMessage(java.util.Locale.ENGLISH);
   }

   /**
    * Gets the localized message.
    * @return The localized message.
    */
   @Override
   public String getLocalizedMessage()
   {
      return getLocalizedMessage(Locale.getDefault());
   }

   /**
    * Gets the localized message in the specified
    * locale.
    * @param locale A Locale instance indicating which
    * locale the message should be delivered.
    * @return The localized message or the key if the
    * message bundle is null.
    */
   @Override
   public String getLocalizedMessage(final Locale locale)
   {
      if (msgBundle == null)
         return msgKey;

      String msg;
      try
      {
         // A missing bundle or key falls back to returning the key itself rather than throwing.
         msg = ResourceBundle.getBundle(msgBundle, locale).getString(msgKey);
      }
      catch (MissingResourceException ignore)
      {
         return msgKey;
      }

      // Without params the raw string is returned without going through MessageFormat, so quotes
      // and braces in it are not processed.
      if (msgParams == null)
         return msg;

      String[] params = new String[msgParams.length];
      for (int i=0;i<msgParams.length;i++)
      {
         Object param = msgParams[i];
         if (param instanceof Msg)
         {
            Msg paramMsg = (Msg)param;
            // Nested messages are resolved in the same locale as this one.
            params[i] = paramMsg.getLocalizedMessage(locale);
         }
         else
         {
            // A null param is rendered as the text "null".
            params[i] = String.valueOf(param);
         }
      }

      // MessageFormat treats single quotes in the pattern as escapes, so a literal apostrophe must
      // be doubled in the bundle.
      return MessageFormat.format(msg, params);
   }
}
