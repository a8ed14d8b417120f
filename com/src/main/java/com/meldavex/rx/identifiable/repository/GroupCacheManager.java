package com.meldavex.rx.identifiable.repository;

import com.meldavex.rx.identifiable.definition.RxGroupElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxGroupSettings;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;

/**
 * Manages an in-memory cache of group information from the repository, used to resolve
 * group membership. This is a singleton object.
 */
public class GroupCacheManager {

  @NotNull
  private static final GroupCacheManager anInstance = new GroupCacheManager();

  private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

  /**
   * Keyed by group id and guarded by rwl, since HashMap is not thread-safe.
   */
  private final Map<UUID,RxGroupElement> groups  = new HashMap<>();

  private GroupCacheManager() { /* disallow construction */ }

  public static GroupCacheManager getInstance() {
    return anInstance;
  }

  /**
   * Returns direct and indirect groups plus EVERYONE, which is present even when the cache is
   * empty.
   */
  public Set<RxGroupPrincipal> getUsersGroupMembership(final RxUserPrincipal principal) {
    final Set<RxGroupPrincipal> retVal = new HashSet<>();
    this.rwl.readLock().lock();
    try {
      retVal.addAll(getGroupMembership(principal));
    } finally {
      this.rwl.readLock().unlock();
    }
    // Added after releasing the lock because it does not read the cache.
    retVal.add(RxGroupPrincipal.EVERYONE_GROUP_PRINCIPAL);
    return retVal;
  }

  /**
   * Caller must hold at least the read lock. Each match is expanded recursively to the groups
   * containing that group; the contains check skips groups already collected in this lookup.
   */
  private Set<RxGroupPrincipal> getGroupMembership(final RxPrincipal principal) {
    final Set<RxGroupPrincipal> retVal = new HashSet<>();
    collectGroupMembership(principal, retVal);
    return retVal;
  }

  private void collectGroupMembership(final RxPrincipal principal,
      final Set<RxGroupPrincipal> retVal) {
    final Collection<RxGroupElement> groupElements = this.groups.values();

    for (final RxGroupElement group : groupElements) {
      if (group.isMember(principal)) {
        final RxGroupPrincipal groupPrincipal = new RxGroupPrincipal(group.getId());
        if (!retVal.contains(groupPrincipal)) {
          retVal.add(groupPrincipal);
          // Include the groups that this group is itself a member of
          collectGroupMembership(groupPrincipal, retVal);
        }
      }
    }
  }

  /**
   * Adding and changing both replace the cached element stored under the group id.
   */
  public void groupAdded(final RxGroupSettings aMessageBean) {
    this.rwl.writeLock().lock();
    try {
      this.groups.put(aMessageBean.getId(), aMessageBean.getElement());
    } finally {
      this.rwl.writeLock().unlock();
    }
  }

  public void groupChanged(final RxGroupSettings aMessageBean) {
    this.rwl.writeLock().lock();
    try {
      this.groups.put(aMessageBean.getId(), aMessageBean.getElement());
    } finally {
      this.rwl.writeLock().unlock();
    }
  }

  public void groupRemoved(final RxGroupSettings aMessageBean) {
    this.rwl.writeLock().lock();
    try {
      // Removing an id that is not cached does nothing.
      this.groups.remove(aMessageBean.getId());
    } finally {
      this.rwl.writeLock().unlock();
    }
  }
}
