/*
 * Exception raised when a version migration fails. It wraps an RXError describing the problem,
 * with an optional cause; both constructors pass straight through to RXException.
 */
package com.meldavex.rx.migrate;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;

/**
 * Signals some version migration error.
 */
public class MigrationException extends RXException
{
   public MigrationException(RXError message)
   {
      super(message);
   }

   public MigrationException(RXError message, Throwable cause)
   {
      super(message, cause);
   }
}
