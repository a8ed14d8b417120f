/*
 * Reports that a settings file has an invalid version. It holds the product version name and
 * passes it as the single parameter for the ERROR_SettingsFileVersion resource key.
 */
package com.meldavex.rx.messages.xml;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error to report an invalid file version.
 */
public class FileVersionError extends RXError
{
   @NotNull
   private static final String KEY = "ERROR_SettingsFileVersion";
   @NotNull
   private final String productVersionName;

   /**
    * productVersionName must not be null, because equals and hashCode dereference it unguarded.
    */
   public FileVersionError(@NotNull String productVersionName)
   {
      this.productVersionName = productVersionName;
   }

   @Override
   protected String getResourceKey()
   {
      return KEY;
   }

   @Override
   protected Object[] getParameters()
   {
      return new Object[] { productVersionName };
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj) return true;
      if (obj == null || getClass() != obj.getClass()) return false;
      if (!super.equals(obj)) return false;

      FileVersionError that = (FileVersionError) obj;

      return productVersionName.equals(that.productVersionName);

   }

   @Override
   public int hashCode()
   {
      // Mixes the base hash with the name using the 31 multiplier, so errors that are equal under
      // equals get equal hashes.
      int result = super.hashCode();
      result = 31 * result + productVersionName.hashCode();
      return result;
   }
}
