/*
 * Reports a file whose namespace is not recognised, passing ERROR_FileNamespace as the key and the
 * namespace string as its single parameter.
 */
package com.meldavex.rx.messages.xml;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The file uses an unknown namespace.
 */
public class FileNamespaceError extends RXError
{
   @NotNull
   private static final String KEY = "ERROR_FileNamespace";

   @NotNull private final String namespace;

   public FileNamespaceError(@NotNull final String namespace)
   {
      this.namespace = namespace;
   }

   @Override
   protected String getResourceKey()
   {
      return KEY;
   }

   @Override
   protected Object[] getParameters()
   {
      return new Object[]{namespace};
   }

   @Override
   public boolean equals(final Object o)
   {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      final FileNamespaceError that = (FileNamespaceError) o;

      // Namespaces are compared as exact strings, after the class and base-class checks.
      return namespace.equals(that.namespace);
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      // 31 times the base hash plus the namespace hash.
      result = 31 * result + namespace.hashCode();
      return result;
   }
}
