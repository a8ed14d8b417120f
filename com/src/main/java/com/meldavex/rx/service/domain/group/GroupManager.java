/*
 * Holds the domain's groups keyed by group id and answers which groups a user belongs to. addGroup
 * and removeGroup change the map under the manager lock. getUserMembership walks every group
 * transitively so that nested memberships count, then adds the everyone group. Queries take the
 * manager lock first and each group's lock inside it through isMember.
 */
package com.meldavex.rx.service.domain.group;

import com.meldavex.rx.identifiable.definition.RxGroupElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class GroupManager implements Groups
{
    private static final Logger logger = LogManager.getLogger();

    @NotNull
    private final Map<UUID, Group> groups;

    public GroupManager()
    {
        this.groups = new HashMap<UUID, Group>();
    }

    /**
     * Duplicate ids are rejected rather than replaced; an existing group is changed through its
     * own configure instead.
     */
    public synchronized Group addGroup( RxGroupElement settings ) throws IllegalArgumentException
    {
        Group group = groups.get( settings.getId() );

        if (group != null)
        {
            throw new IllegalArgumentException( "Group already exists: " + settings.getId() );
        }

        group = new Group( settings );
        group.configure( settings );

        groups.put( settings.getId(), group );

        logger.debug( "Added {}", group );

        return group;
    }

    @Override
    public synchronized Group getGroup( UUID groupId )
    {
        return groups.get( groupId );
    }

    /**
     * Unknown ids raise IllegalArgumentException rather than returning null as getGroup does.
     */
    public synchronized Group removeGroup( UUID groupId ) throws IllegalArgumentException
    {
        Group group = groups.remove( groupId );

        if (group == null)
        {
            throw new IllegalArgumentException( "Group doesn't exist: " + groupId );
        }

        logger.debug( "Removed {}", group );

        return group;
    }

    @Override
    public @NotNull Set<RxGroupPrincipal> getUserMembership( RxUserPrincipal userPrincipal )
    {
        // getMembership builds a fresh set for each call, so adding the everyone group here
        // touches no shared state, and the result always holds at least that principal.
        Set<RxGroupPrincipal> membership = getMembership( userPrincipal );
        membership.add( RxGroupPrincipal.EVERYONE_GROUP_PRINCIPAL );
        return membership;
    }

    /**
     * Nested groups are included. For example, if a user is in A and A is a member of B, the
     * result is {A, B}. The recursive walk runs while this lock is held. The manager lock is
     * taken before each group's lock.
     */
    private synchronized Set<RxGroupPrincipal> getMembership( RxPrincipal principal )
    {
        Set<RxGroupPrincipal> membership = new HashSet<RxGroupPrincipal>();
        collectMembership( principal, membership );
        return membership;
    }

    /**
     * Must run with the manager lock held because it iterates the map, and getMembership is its
     * only caller. Each level scans every group, so a chain of n nested groups costs about n full
     * scans. In a cycle where A is in B and B is in A, recursion stops once both are in the set.
     */
    private void collectMembership( RxPrincipal principal, Set<RxGroupPrincipal> membership )
    {
        for (Group group : groups.values())
        {
            if (group.isMember( principal ))
            {
                RxGroupPrincipal groupPrincipal = group.getPrincipal();
                // This check keeps a group already collected in this lookup from being expanded a
                // second time.
                if (!membership.contains( groupPrincipal ))
                {
                    membership.add( groupPrincipal );
                    collectMembership( groupPrincipal, membership );
                }
            }
        }
    }
}
