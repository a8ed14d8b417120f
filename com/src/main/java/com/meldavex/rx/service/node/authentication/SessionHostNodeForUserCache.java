/*
 * Caches shared host node connections by HostNodeAddress for AbstractHostNodeForUserCache, and
 * holds one reference of its own on each cached SharedHostNodeForUser. Caching starts disabled, so
 * put stores nothing until setCacheEnabled(true) is called. Disabling empties the map and releases
 * the cache's references on a background thread. get hands out an extra reference to a live entry
 * and evicts entries whose client has closed. All three methods synchronize on the cache.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.service.node.address.HostNodeAddress;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionHostNodeForUserCache extends AbstractHostNodeForUserCache {
  private static final Logger logger = LogManager.getLogger();

  @NotNull
  private final Map<HostNodeAddress, SharedHostNodeForUser> nodesByAddress = new HashMap<>();

  //If true, then put() stores nodes in the cache.
  //Disabled until setCacheEnabled(true) is called.
  private boolean cacheEnabled;

  public static SessionHostNodeForUserCache getInstance(HostNodeForUserFactory nodeForUserFactory) {
    return new SessionHostNodeForUserCache(nodeForUserFactory);
  }

  private SessionHostNodeForUserCache(HostNodeForUserFactory nodeForUserFactory) {
    super(nodeForUserFactory);
  }

  public synchronized void setCacheEnabled(boolean cacheEnabled) {
    // Only an actual change of state does anything; setting the same value again is a no-op.
    if (this.cacheEnabled != cacheEnabled) {
      this.cacheEnabled = cacheEnabled;
      if (!cacheEnabled) {
        Collection<SharedHostNodeForUser> nodes = nodesByAddress.values();
        if (!nodes.isEmpty()) {
          // The entries are copied before the map is cleared. The releases then run on a separate
          // thread named CachedHostNodesCloser, so this synchronized method does not wait for
          // them.
          final SharedHostNodeForUser[] nodesCopy = nodes.toArray(new SharedHostNodeForUser[nodes.size()]);
          nodesByAddress.clear();
          Runnable rmiCloser = new Runnable() {
            public void run() {
              for (SharedHostNodeForUser sharedNode : nodesCopy) {
                InvocationCloser.release(sharedNode);
              }
            }
          };
          new Thread(rmiCloser, "CachedHostNodesCloser").start();
        }
      }
    }
  }

  @Override
  @Nullable
  protected synchronized SharedHostNodeForUser get(HostNodeAddress address) {
    SharedHostNodeForUser sharedNode = nodesByAddress.get(address);
    if (sharedNode != null) {
      if (!sharedNode.isClosed()) {
        try {
          // The caller receives its own reference. If the count has already reached zero,
          // addReference throws, null is returned, and the entry stays in the map.
          sharedNode.addReference();
          return sharedNode;
        } catch (IllegalStateException e) {
          logger.warn("Already released connection in cache for host node: " + address.getFullAddress(), e);
          return null;
        }
      } else {
        // Client is no longer connected to the earlier stored HostNode; drop it from the cache.
        logger.debug("Cached connection for {} has been closed", address.getFullAddress());
        nodesByAddress.remove(address);
        // This drops the reference the cache took in put.
        InvocationCloser.release(sharedNode);
      }
    }
    return null;
  }

  @Override
  protected synchronized void put(HostNodeAddress address, SharedHostNodeForUser sharedNode) {
    if (cacheEnabled) {
      // The cache takes its own reference, so an entry outlives its creator's release. For
      // example, a new node starts at 1 and becomes 2 here; after the creator releases it, 1
      // remains, held by the cache.
      sharedNode.addReference();
      nodesByAddress.put(address, sharedNode);
    }
  }
}
