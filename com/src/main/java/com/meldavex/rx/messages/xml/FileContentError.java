/*
 * Reports a problem in settings file content at a given position. The details text, line and
 * column go to the RXError base as message parameters, in that order, under the
 * ERROR_SettingsFileContent key. All three values also decide equality and hashing.
 */
package com.meldavex.rx.messages.xml;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error to report settings file content problems.
 */
public class FileContentError extends RXError
{
   @NotNull
   private static final String KEY = "ERROR_SettingsFileContent";
   @NotNull
   private final String details;
   private final int line;
   private final int column;

   public FileContentError(@NotNull String details, int line, int column)
   {
      this.details = details;
      this.line = line;
      this.column = column;
   }

   @Override
   protected String getResourceKey()
   {
      return KEY;
   }

   @Override
   protected Object[] getParameters()
   {
      // line and column are autoboxed to Integer. The array order (details, line, column) is the
      // order in which the resource message receives them.
      return new Object[] { details, line, column };
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj) return true;
      if (obj == null || getClass() != obj.getClass()) return false;
      if (!super.equals(obj)) return false;

      FileContentError that = (FileContentError) obj;

      // Two errors are equal only when the text, line and column all match and super.equals has
      // already held.
      return column == that.column && line == that.line && details.equals(that.details);
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      result = 31 * result + details.hashCode();
      result = 31 * result + line;
      result = 31 * result + column;
      return result;
   }
}
