/*
 * Holds a directed, weighted graph of schema versions as an adjacency matrix. Vertices are created
 * in the SortedSet's iteration order, so each vertex's index is its matrix row and column, and the
 * array stays sorted for getVertex's binary search. Integer.MAX_VALUE marks a missing edge, and
 * each version has weight 0 to itself.
 */
package com.meldavex.rx.migrate.db;

import com.meldavex.rx.identifiable.schema.SchemaVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MigrationPathMap
{
   private final int[][] weights;
   private final Vertex[] vertices;

   public MigrationPathMap(@NotNull SortedSet<SchemaVersion> versions)
   {
      // An n-by-n matrix, so memory grows with the square of the number of versions.
      weights = new int[versions.size()][versions.size()];
      vertices = new Vertex[versions.size()];
      Iterator<SchemaVersion> iterator = versions.iterator();
      for (int i = 0; i < vertices.length; i++)
      {
         SchemaVersion version = iterator.next();
         vertices[i] = new Vertex(version, i);
      }
      initWeights(versions.size());
   }

   private void initWeights(int num)
   {
      for (int row = 0; row < num; row++)
      {
         for (int col = 0; col < num; col++)
         {
            if (row == col)
               weights[row][col] = 0;
            else
               weights[row][col] = Integer.MAX_VALUE;
         }
      }
   }

   /**
    * Sets one direction only and overwrites any earlier weight for that pair. It throws
    * IllegalArgumentException for an unknown version.
    */
   public void addDirectEdge(SchemaVersion start, SchemaVersion end, int weight)
   {
      Vertex startVertex = getVertex(start);
      if (startVertex == null)
         throw new IllegalArgumentException("No vertex found: " + start);
      Vertex endVertex = getVertex(end);
      if (endVertex == null)
         throw new IllegalArgumentException("No vertex found: " + end);

      weights[startVertex.getIndex()][endVertex.getIndex()] = weight;
   }

   public int getWeight(Vertex start, Vertex end)
   {
      return weights[start.getIndex()][end.getIndex()];
   }

   /**
    * The result includes the vertex itself because of its zero diagonal weight. For example, with
    * three versions and only the edge 0→2, the result for vertex 0 is [v0, v2].
    */
   public List<Vertex> getDestinations(Vertex vertex)
   {
      List<Vertex> retVal = new ArrayList<Vertex>();

      for (int i = 0; i < weights.length; i++)
      {
         if (weights[vertex.getIndex()][i] < Integer.MAX_VALUE)
         {
            retVal.add(vertices[i]);
         }
      }

      return retVal;
   }

   /**
    * Scans column entries rather than rows, so it yields the sources of incoming edges, including
    * the vertex itself.
    */
   public List<Vertex> getPredecessors(Vertex vertex)
   {
      List<Vertex> list = new ArrayList<Vertex>();

      for (int i = 0; i < weights.length; i++)
         if (weights[i][vertex.getIndex()] < Integer.MAX_VALUE)
            list.add(vertices[i]);

      return list;
   }

   @Nullable
   public Vertex getVertex(SchemaVersion version)
   {
      // The probe index 0 does not matter, because Vertex ordering uses only the version. A
      // negative result from the search means the version is absent.
      int index = Arrays.binarySearch(vertices, new Vertex(version, 0));
      return index > -1 ? vertices[index] : null;
   }
}
