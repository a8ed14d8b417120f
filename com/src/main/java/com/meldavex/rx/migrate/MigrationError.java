/*
 * Reports a general migration failure. It overrides only the resource key and adds no fields, so
 * all instances differ by base state alone.
 */
package com.meldavex.rx.migrate;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error to report general migration failure.
 */
public class MigrationError extends RXError
{
   @NotNull
   private static final String KEY = "ERROR_MigrationError";

   @Override
   protected String getResourceKey()
   {
      return KEY;
   }
}
