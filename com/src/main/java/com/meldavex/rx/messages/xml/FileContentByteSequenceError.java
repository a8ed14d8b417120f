/*
 * Describes a settings-file error caused by an invalid byte sequence. It carries one details
 * string and hands it to the RXError base as the only parameter for the
 * ERROR_SettingsFileByteSequence resource key.
 */
package com.meldavex.rx.messages.xml;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error to report invalid byte sequence.
 */
public class FileContentByteSequenceError extends RXError
{
   private static final String KEY = "ERROR_SettingsFileByteSequence";
   @NotNull
   private final String details;

   /**
    * details must not be null, because equals and hashCode use it without a null check.
    */
   public FileContentByteSequenceError(@NotNull String details)
   {
      this.details = details;
   }

   @Override
   protected String getResourceKey()
   {
      return KEY;
   }

   @Override
   protected Object[] getParameters()
   {
      return new Object[] { details };
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj) return true;
      if (obj == null || getClass() != obj.getClass()) return false;
      // Base-class state is compared first, so two errors with equal details but different base
      // state are still unequal.
      if (!super.equals(obj)) return false;

      FileContentByteSequenceError that = (FileContentByteSequenceError) obj;

      return details.equals(that.details);
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      result = 31 * result + details.hashCode();
      return result;
   }
}
