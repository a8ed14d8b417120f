package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.model.map.MutableHashMap;
import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.service.node.LocalNode;
import com.meldavex.rx.service.node.authentication.HostNodeForUserCache;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.authentication.SessionHostNodeForUserCache;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Maintains the set of nodes for the connected DomainForUser, the LocalNode, the NodeForUserFactory, and the HostNodeForUserFactory, and provides the ability to
 * create and maintain SessionHostNodeForUser caches for Sessions running in the session host nodes.
 */
public class Nodes {

   private final LocalNode localNode;
   private final NodeForUserFactory nodeForUserFactory;
   private final HostNodeForUserCache hostNodeForUserFactory;
   /**
    * At most one cache per session instance id. It is created on session start and deleted when
    * the session ends.
    */
   private final MutableMap<UUID, SessionHostNodeForUserCache> sessionHostNodeCaches;

   /**
    * Creates the set of nodes.
    * @param localNode the local node
    * @param nodeForUserFactory the node for user factory
    * @param hostNodeForUserFactory the host node for user factory
    */
   public Nodes(LocalNode localNode, NodeForUserFactory nodeForUserFactory, HostNodeForUserCache hostNodeForUserFactory) {
      this.localNode = localNode;
      this.nodeForUserFactory = nodeForUserFactory;
      this.hostNodeForUserFactory = hostNodeForUserFactory;
      this.sessionHostNodeCaches = new MutableHashMap<>();
   }

   /**
    * Returns the local node.
    * @return The local node.
    */
   public LocalNode getLocalNode() {
      return localNode;
   }


   /**
    * @return the node to use for user API
    */
   public NodeForUserFactory getNodeForUserFactory() {
      return nodeForUserFactory;
   }


   /**
    * @return the host node to use for user API
    */
   public HostNodeForUserCache getHostNodeForUserFactory() {
      return hostNodeForUserFactory;
   }

   /**
    * Creates a SessionHostNodeForUserCache.
    *
    * @param sessionInstanceId The sessionInstanceId for which the cache will be maintained.
    * @return The SessionHostNodeForUserCache that was created, or {@code null} if the hostNodeForUserFactory is null.
    */
   @Nullable
   public SessionHostNodeForUserCache createSessionHostNodeForUserCache(UUID sessionInstanceId) {
      // Without a host node factory no cache is created or stored, and null is returned.
      if (hostNodeForUserFactory != null) {
         if (sessionHostNodeCaches.containsKey(sessionInstanceId)) {
            // A second create for the same id fails; the existing cache must be deleted first.
            throw new IllegalStateException("Cache already exists for session instance " + sessionInstanceId);
         }
         SessionHostNodeForUserCache cache = SessionHostNodeForUserCache.getInstance(hostNodeForUserFactory);
         // Enabled while held in the map; deleteSessionHostNodeForUserCache disables it on
         // removal.
         cache.setCacheEnabled(true);
         sessionHostNodeCaches.put(sessionInstanceId, cache);
         return cache;
      }
      return null;
   }

   /**
    * Gets the SessionHostNodeForUserCache for the specified session instance id.
    *
    * @param sessionInstanceId The session instance id.
    * @return The SessionHostNodeForUserCache (or {@code null}) for the specified session instance.
    */
   @Nullable
   public SessionHostNodeForUserCache getSessionHostNodeForUserCache(UUID sessionInstanceId) {
      return sessionHostNodeCaches.get(sessionInstanceId);
   }

   /**
    * Keeps a start's SessionHostNodeForUserCache under the id of the session it runs in, which differs from the
    * start's own session instance id when the start resumed a suspended session. A cache already kept under that id
    * is deleted.
    *
    * @param sessionInstanceId The start's session instance id.
    * @param sessionId The id of the session the start runs in.
    */
   public void moveSessionHostNodeForUserCache(UUID sessionInstanceId, UUID sessionId) {
      SessionHostNodeForUserCache cache = sessionHostNodeCaches.remove(sessionInstanceId);
      if (cache != null) {
         deleteSessionHostNodeForUserCache(sessionId);
         sessionHostNodeCaches.put(sessionId, cache);
      }
   }

   /**
    * Deletes the SessionHostNodeForUserCache for the session instance represented by the session instance id.
    *
    * @param sessionInstanceId The session instance id.
    */
   public void deleteSessionHostNodeForUserCache(UUID sessionInstanceId) {
      // An unknown id is a no-op, so deleting twice is harmless.
      SessionHostNodeForUserCache cache = sessionHostNodeCaches.remove(sessionInstanceId);
      if (cache != null) {
         cache.setCacheEnabled(false);
      }
   }
}
