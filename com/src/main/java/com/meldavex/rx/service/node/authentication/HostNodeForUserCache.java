package com.meldavex.rx.service.node.authentication;

import java.util.UUID;

/**
 * Interface for factory that optionally returns cached node objects.
 */
public interface HostNodeForUserCache extends HostNodeForUserFactory {
    /**
     * Returns true if uuid represents a host node user.
     */
    boolean isHostNodeUser(UUID id);
}
