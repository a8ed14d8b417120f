/*
 * Caches shared host-node connections and hands out extra references to them. Each
 * SharedHostNodeForUser is held only through a WeakReference, indexed both by host address and by
 * location id, with the owning user id recorded per address. The overridden get and put work by
 * address: put records a node, and get returns it only while it is still reachable and not closed.
 * connect(NodeLocation) works by location id and never creates a connection, so it succeeds only
 * after put has cached a node for that location. All maps are guarded by this object's monitor.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.address.HostNodeAddress;
import com.meldavex.rx.service.node.address.NodeAddress;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.location.RemoteNodeLocation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A cache for {@link SharedHostNodeForUser HostNodeForUser objects}.
 * The cache will store weak references to all objects that are created through
 * it and check the validity of these objects when retrieving them.
 */
public class HostNodeForUserManager extends AbstractHostNodeForUserCache implements HostNodeForUserCache, NodeForUserFactory {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Weak values let a node be collected once no caller holds it. Collected entries are not
     * dropped at once: get only logs them, and put purges them on its next call.
     */
    private final Map<HostNodeAddress,WeakReference<SharedHostNodeForUser>> nodesByAddress = new HashMap<>();
    /**
     * Kept so that remove, which receives only the address, can find and drop the matching
     * nodesByLocationId entry.
     */
    private final Map<HostNodeAddress,UUID> locationIdByAddress = new HashMap<>();
    /**
     * Holds the same WeakReference instance that add stores in nodesByAddress, so both indexes see
     * the same referent clear.
     */
    private final Map<UUID,WeakReference<SharedHostNodeForUser>> nodesByLocationId = new HashMap<>();
    /**
     * Lets remove find the single user id to take out of userIds for a given address.
     */
    private final Map<HostNodeAddress,UUID> userIdByAddress = new HashMap<>();
    /**
     * A list rather than a set: add appends the user id once per cached address, and remove takes
     * out one occurrence. For example, two addresses for user U give [U, U]; removing one address
     * leaves [U], so isHostNodeUser(U) stays true.
     */
    private final List<UUID> userIds = new ArrayList<>();

    /**
     * Creates a connection service that will cache the connections allowing
     * connections to the same remote host to share the same {@code NodeForUser} instance.
     *
     * @param factory the factory to use if a new connection needs to be created
     * @return a new node cache
     */
    public static HostNodeForUserManager getInstance(HostNodeForUserFactory factory) {
        // Each call builds a separate manager with its own empty maps.
        return new HostNodeForUserManager(factory);
    }

    private HostNodeForUserManager(HostNodeForUserFactory factory) {
        super(factory);
    }

    @Override
    public synchronized boolean isHostNodeUser(UUID userId) {
        // The check is a linear scan. An entry whose node was garbage collected still counts until
        // put's sweep or get's closed check removes it.
        return userIds.contains(userId);
    }

    /**
     * Connects to the given location.
     * The user must have authenticated previously through a connection
     * obtained through this cache in order to use this method.
     *
     * @param location the node location
     * @return a node connection
     * @throws RXException if connecting fails
     */
    @Override
    public synchronized NodeForUser connect(NodeLocation location) throws RXException {
        // Only a RemoteNodeLocation whose address is a HostNodeAddress reaches the cache lookup;
        // every other location ends in InvalidNodeAddressException.
        if (location instanceof RemoteNodeLocation) {
            RemoteNodeLocation remoteLocation = (RemoteNodeLocation) location;
            NodeAddress nodeAddress = remoteLocation.getAddress();
            if (nodeAddress instanceof HostNodeAddress) {
                HostNodeAddress hostNodeAddress = (HostNodeAddress) nodeAddress;
                return connect(remoteLocation, hostNodeAddress);
            }
        }

        throw new InvalidNodeAddressException(location);
    }

    private synchronized NodeForUser connect(RemoteNodeLocation location, HostNodeAddress hostNodeAddress) throws InvalidNodeAddressException {
        // The lookup is by location id; hostNodeAddress is only used in log messages.
        WeakReference<SharedHostNodeForUser> sharedNodeRef = nodesByLocationId.get(location.getLocationId());
        if (sharedNodeRef != null) {
            SharedHostNodeForUser sharedNode = sharedNodeRef.get();
            if (sharedNode != null) {
                try {
                    // addReference gives the caller its own share of the node. It throws
                    // IllegalStateException once the node has been released. Unlike get, this path
                    // neither checks isClosed nor evicts the stale entry.
                    sharedNode.addReference();
                    return sharedNode;
                } catch (IllegalStateException ignore) {
                    // the connection is already released, so the location is rejected below
                    logger.debug("Cached connection for {} has been released", hostNodeAddress.getFullAddress());
                }
            } else {
                logger.debug("Cached connection for {} has been garbage collected", hostNodeAddress.getFullAddress());
            }
        } else {
            logger.debug("No connection for {} found in the cache", hostNodeAddress.getFullAddress());
        }

        // Reached for a missing entry, a collected referent or a released node.
        throw new InvalidNodeAddressException(location);
    }

    @Override
    @Nullable
    protected synchronized SharedHostNodeForUser get(HostNodeAddress address) {
        WeakReference<SharedHostNodeForUser> sharedNodeRef = nodesByAddress.get(address);
        if (sharedNodeRef != null) {
            SharedHostNodeForUser sharedNode = sharedNodeRef.get();
            if (sharedNode != null) {
                // A closed node is evicted from all maps at once, so the next put for this address
                // starts clean.
                if (!sharedNode.isClosed()) {
                    try {
                        sharedNode.addReference();
                        return sharedNode;
                    } catch (IllegalStateException e) {
                        // A released but unclosed node stays in the maps. The method still returns
                        // null.
                        logger.warn("Cached connection for " + address.getFullAddress() + " has been released", e);
                    }
                } else {
                    logger.debug("Cached connection for {} has been closed", address.getFullAddress());
                    remove(address);
                }

                return null;
            } else {
                // The entry is left in place here; put's sweep removes it later.
                logger.debug("Cached connection for {} has been garbage collected", address.getFullAddress());
            }
        } else {
            logger.debug("No connection for {} found in the cache", address.getFullAddress());
        }

        return null;
    }

    @Override
    protected void put(HostNodeAddress address, SharedHostNodeForUser sharedNode) {
        NodeLocation location;
        RxUserPrincipal user;
        try {
            // done outside of our synchronized block
            location = sharedNode.getLocation();
            user = sharedNode.getUserPrincipal();
        } catch (InvocationException e) {
            // The node is returned to nobody's cache, so later get and connect calls will not find
            // it.
            logger.debug("Not caching connection for {} due to a communications error", address.getFullAddress());
            return;
        }

        synchronized(this) {
            List<HostNodeAddress> addressesToRemove = new ArrayList<>();
            // Cleared referents are collected first and removed afterwards. remove changes
            // nodesByAddress, and doing that while iterating its entrySet would throw
            // ConcurrentModificationException.
            for (Map.Entry<HostNodeAddress,WeakReference<SharedHostNodeForUser>> entry : nodesByAddress.entrySet()) {
                if (entry.getValue().get() == null) {
                    addressesToRemove.add(entry.getKey());
                }
            }

            for (HostNodeAddress addressToRemove : addressesToRemove) {
                remove(addressToRemove);
            }

            add(address, sharedNode, location.getLocationId(), user.getId());
        }
    }

    private synchronized void add(HostNodeAddress address, SharedHostNodeForUser sharedNode, UUID locationId, UUID userId) {
        // A single WeakReference is shared by both node maps, so one cleared referent invalidates
        // both lookups.
        WeakReference<SharedHostNodeForUser> sharedNodeRef = new WeakReference<>(sharedNode);

        logger.debug("Adding connection for {} to the cache", address.getFullAddress());
        // HashMap.put replaces any previous entry for the key. Duplicates are only logged, and the
        // new node wins.
        if (nodesByAddress.put(address, sharedNodeRef) != null) {
            logger.warn("Connection already in cache for address: "+address.getFullAddress());
        }
        if (locationIdByAddress.put(address, locationId) != null) {
            logger.warn("Location id already in cache for address: "+address.getFullAddress());
        }
        if (nodesByLocationId.put(locationId, sharedNodeRef) != null) {
            logger.warn("Connection already in cache for location id: "+locationId);
        }
        if (userIdByAddress.put(address, userId) != null) {
            logger.warn("User already in cache for address: "+address.getFullAddress());
        }

        // The id is appended even if already present, which keeps one list occurrence per address.
        userIds.add(userId);
    }

    private synchronized void remove(HostNodeAddress address) {
        logger.debug("Removing connection for {} from the cache since it's now invalid", address.getFullAddress());
        // Each of the four maps is handled independently. A missing piece is logged and skipped,
        // so a partially populated entry is still cleared as far as possible.
        Object nodeForAddress = nodesByAddress.remove(address);
        if (nodeForAddress == null) {
            logger.warn("Expected to find connection in cache for address: "+address.getFullAddress());
        }
        UUID locationId = locationIdByAddress.remove(address);
        if (locationId == null) {
            logger.warn("Expected to find location id in cache for address: "+address.getFullAddress());
        }
        if (locationId != null) {
            Object nodeForLocation = nodesByLocationId.remove(locationId);
            if (nodeForLocation == null) {
                logger.warn("Expected to find connection in cache for location id: "+locationId);
            }
        }
        UUID userId = userIdByAddress.remove(address);
        if (userId == null) {
            logger.warn("Expected to find user id in cache for address: "+address.getFullAddress());
        }
        if (userId != null) {
            // List.remove(Object) drops only the first matching occurrence, leaving other
            // addresses of the same user counted.
            boolean removed = userIds.remove(userId);
            if (!removed) {
                logger.warn("Expected to find user id in cache: "+userId);
            }
        }
    }
}
