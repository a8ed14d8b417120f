/*
 * Finds the cheapest chain of schema-version migrations between two versions by running Dijkstra's
 * algorithm over the edge weights in a MigrationPathMap. getShortestPath resolves the versions to
 * vertices, and runDijkstra fills the predecessors map. The path is then rebuilt by walking
 * predecessors back from the end vertex. The queue, settled set, weight map and predecessor map
 * are unsynchronized instance state that init resets on every search, so concurrent calls on one
 * engine would interfere.
 */
package com.meldavex.rx.migrate.db;

import com.meldavex.rx.identifiable.schema.SchemaVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MigrationEngine
{
   /**
    * The comparator orders by each vertex's current entry in smallestWeights, so a weight change
    * only takes effect in the queue through setSmallestWeight's remove-and-add.
    */
   private final PriorityQueue<Vertex> unsettledVertices = new PriorityQueue<Vertex>(16, new SmallestWeightComparator());
   private final Set<Vertex> settledVertices = new HashSet<Vertex>();
   private final Map<Vertex, Integer> smallestWeights = new HashMap<Vertex, Integer>();
   private final Map<Vertex, Vertex> predecessors = new HashMap<Vertex, Vertex>();
   private final MigrationPathMap pathMap;

   public MigrationEngine(MigrationPathMap aPathMap)
   {
      pathMap = aPathMap;
   }

   /**
    * Clearing every collection keeps predecessors and weights from an earlier search from leaking
    * into this one. After init, the start vertex is the only queue entry.
    */
   private void init(Vertex start)
   {
      settledVertices.clear();
      unsettledVertices.clear();
      smallestWeights.clear();
      predecessors.clear();

      // Set start vertex's weight to 0 and add it to the unsettled list.
      setSmallestWeight(start, 0);
   }

   /**
    * Returns the versions from start to end inclusive. It throws IllegalArgumentException if
    * either version is unknown to the map.
    */
   @Nullable
   public List<SchemaVersion> getShortestPath(SchemaVersion start, SchemaVersion end)
   {
      Vertex startVertex = pathMap.getVertex(start);
      if (startVertex == null)
         throw new IllegalArgumentException("No vertex found: " + start);
      Vertex endVertex = pathMap.getVertex(end);
      if (endVertex == null)
         throw new IllegalArgumentException("No vertex found: " + end);

      runDijkstra(startVertex, endVertex);

      List<SchemaVersion> path = new ArrayList<SchemaVersion>();
      Vertex vertex = endVertex;
      while (vertex != null)
      {
         path.add(vertex.getNameSpace());
         vertex = getPredecessor(vertex);
      }

      // A single element means the end vertex had no predecessor. For example, start equal to end
      // breaks on the first poll, and an unreachable end is never relaxed; both return null.
      if (path.size() > 1)
      {
         Collections.reverse(path);
         return path;
      }
      else
         return null;
   }

   /**
    * Stops as soon as the end vertex is polled, because its weight is final then. Other vertices
    * left in the queue may not hold final weights. The loop also ends when the queue empties,
    * which means every reachable vertex has been settled.
    */
   private void runDijkstra(Vertex start, Vertex end)
   {
      init(start);

      Vertex currentVertex = unsettledVertices.poll();
      while (currentVertex != null)
      {
         // A vertex can sit in the queue only once, because setSmallestWeight removes before
         // adding. Settled vertices are skipped during relaxation, so they are never queued again.
         assert (!isSettled(currentVertex));

         if (currentVertex.equals(end))
            break;

         settledVertices.add(currentVertex);

         relaxNeighbors(currentVertex);

         currentVertex = unsettledVertices.poll();
      }
   }

   private void relaxNeighbors(Vertex u)
   {
      // getDestinations includes u itself through its zero diagonal weight. u is already settled
      // here, so the check below skips it.
      for (Vertex v : pathMap.getDestinations(u))
      {
         // If destination vertex has been settled, move on
         if (isSettled(v))
            continue;

         // Cap total distance at Integer.MAX_VALUE
         int shortDist = Integer.MAX_VALUE;
         // Integer.MAX_VALUE marks a missing edge or an unreached vertex, and adding to it would
         // wrap negative. For example, weight 3 at u plus an edge of 2 gives 5.
         if (pathMap.getWeight(u, v) != Integer.MAX_VALUE && getSmallestWeight(u) != Integer.MAX_VALUE)
            shortDist = getSmallestWeight(u) + pathMap.getWeight(u, v);

         // If total distance is shorter than current shortest distance to vertex v, set vertex weight and
         // add to unsettled list
         if (shortDist < getSmallestWeight(v))
         {
            // The strict less-than keeps the first predecessor found when weights tie. A shortDist
            // of MAX_VALUE never beats an unreached vertex's MAX_VALUE, so such a vertex is not
            // queued.
            setSmallestWeight(v, shortDist);
            setPredecessor(v, u);
         }
      }
   }

   private boolean isSettled(Vertex v)
   {
      return settledVertices.contains(v);
   }

   /**
    * A missing map entry means the vertex has not been reached yet and is treated as infinite
    * distance.
    */
   private int getSmallestWeight(Vertex vertex)
   {
      Integer w = smallestWeights.get(vertex);
      return w == null ? Integer.MAX_VALUE : w;
   }

   private void setSmallestWeight(Vertex vertex, int weight)
   {
      //NOTE: must be removed and added each time in order to update the position in the Priority Queue
      unsettledVertices.remove(vertex);
      // The weight must be stored between the remove and the add, because the comparator reads it
      // to place the vertex in the heap.
      smallestWeights.put(vertex, weight);
      unsettledVertices.add(vertex);
   }

   /**
    * Meaningful only after getShortestPath. It returns null for the start vertex and for vertices
    * never reached.
    */
   public Vertex getPredecessor(Vertex v)
   {
      return predecessors.get(v);
   }

   private void setPredecessor(Vertex v1, Vertex v2)
   {
      predecessors.put(v1, v2);
   }

   /**
    * Non-static so that it can read the engine's smallestWeights. On equal weights it falls back
    * to version order, which keeps the polling order deterministic.
    */
   private class SmallestWeightComparator implements Comparator<Vertex>
   {
      @Override
      public int compare(@NotNull Vertex o1, Vertex o2)
      {
         int result;

         // Compare by smallest weight
         int o1Weight = getSmallestWeight(o1);
         int o2Weight = getSmallestWeight(o2);
         if (o1Weight < o2Weight)
            result = -1;
         else if (o1Weight > o2Weight)
            result = 1;
         else
            // Use o1's compare method as tie breaker
            result = o1.compareTo(o2);

         return result;
      }
   }
}
