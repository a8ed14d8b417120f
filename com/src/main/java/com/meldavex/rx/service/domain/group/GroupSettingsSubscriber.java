/*
 * Bridges repository events for group settings to GroupManager, turning additions, changes and
 * removals of RxGroupSettings into addGroup, Group.configure and removeGroup calls. Add and remove
 * failures for duplicate or unknown ids are logged as warnings instead of propagating to the
 * repository client.
 */
package com.meldavex.rx.service.domain.group;

import com.meldavex.rx.identifiable.definition.RxGroupSettings;
import com.meldavex.rx.identifiable.repository.clients.BeanSubscriber;
import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class GroupSettingsSubscriber extends BeanSubscriber<RxGroupSettings>
{
    private static final Logger logger = LogManager.getLogger();

    private final GroupManager manager;

    public GroupSettingsSubscriber( RepositoryClient repository, GroupManager manager )
    {
        super( repository, RxGroupSettings.class );
        this.manager = manager;
    }

    @Override
    protected void objectAdded( @NotNull RxGroupSettings groupSettings )
    {
        UUID groupId = groupSettings.getId();

        try
        {
            manager.addGroup( groupSettings.getElement() );
        }
        catch (IllegalArgumentException e)
        {
            logger.warn( "Error adding group: " + groupId, e );
        }
    }

    @Override
    protected void objectChanged( RxGroupSettings groupSettings )
    {
        UUID groupId = groupSettings.getId();

        // The group is updated in place, so membership lookups made after this call see the new
        // name and members, and any Group reference held elsewhere stays the same object.
        Group group = manager.getGroup( groupId );
        group.configure( groupSettings.getElement() );
    }

    @Override
    protected void objectRemoved( RxGroupSettings groupSettings )
    {
        UUID groupId = groupSettings.getId();

        try
        {
            manager.removeGroup( groupId );
        }
        catch (IllegalArgumentException e)
        {
            logger.warn( "Error removing group: " + groupId, e );
        }
    }
}
