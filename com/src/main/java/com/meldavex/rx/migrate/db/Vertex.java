/*
 * Graph node pairing a SchemaVersion with its row and column index in the path map's weight
 * matrix. Equality, hashing and ordering all depend only on the version, so a probe vertex built
 * with any index matches the stored one.
 */
package com.meldavex.rx.migrate.db;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.identifiable.schema.SchemaVersion;

import org.jetbrains.annotations.NotNull;

public class Vertex implements Comparable<Vertex>
{
   @NotNull
   private final SchemaVersion nameSpace;
   /**
    * The index is left out of equals, hashCode and compareTo, so maps, sets and searches key on
    * the version alone.
    */
   @OmitFromEqualsAndHashCode
   private final int index;

   public Vertex(@NotNull SchemaVersion aNameSpace, int anIndex)
   {
      nameSpace = aNameSpace;
      index = anIndex;
   }

   public int getIndex()
   {
      return index;
   }

   @NotNull
   public SchemaVersion getNameSpace()
   {
      return nameSpace;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Vertex vertex = (Vertex) o;

      return nameSpace.equals(vertex.nameSpace);

   }

   @Override
   public int hashCode()
   {
      return nameSpace.hashCode();
   }

   @Override
   public String toString()
   {
      return nameSpace.toString();
   }

   /**
    * Version order is what lets MigrationPathMap binary-search its sorted vertex array and lets
    * the engine's comparator break weight ties.
    */
   @Override
   public int compareTo(@NotNull Vertex o)
   {
      return nameSpace.compareTo(o.getNameSpace());
   }
}
