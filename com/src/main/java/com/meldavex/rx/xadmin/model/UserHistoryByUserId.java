package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.xmanager.bind.model.ModelIndex;

import java.util.UUID;

/**
 * An index of user history objects by the associated user ID.
 * This index is always maintained as user history objects appear and disappear from the application.
 */
public class UserHistoryByUserId
    extends ModelIndex<UserHistory>
{
    /**
     * Create a model index containing user history entries by user id.
     *
     * @param instances a map of user history entries.
     * @return A model index populated with the current user history entries.
     */
    public static UserHistoryByUserId create( final ObservableMap<UUID, UserHistory> instances )
    {
        // Built empty first. Each existing history then goes through added(), so entries present
        // before the index was created are keyed too.
        final UserHistoryByUserId map = new UserHistoryByUserId( instances );

        //populate the initial contents
        for( final UserHistory history : instances.values() )
        {
            map.added( history );
        }

        return map;
    }

    /**
     * A constructor for an empty index.  Use UserHistoryByUserId.create instead to get a populated index.
     *
     * @param models the models to index.
     */
    public UserHistoryByUserId( final ObservableMap<UUID, UserHistory> models )
    {
        super( models );
    }

    @Override
    protected UUID getKey( final UserHistory model )
    {
        // Keyed by the owning user's ID rather than by the entry's own ID.
        return model.getUserId();
    }
}
