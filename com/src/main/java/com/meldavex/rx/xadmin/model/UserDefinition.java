package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.util.UUID;

/**
 * A user definition is an object containing properties needed to configure a user.  This object does not specify
 * the identity of the user which this definition represents.  For that, the user history is required, which
 * tracks information relevant to the identity of the user.
 *
 * @see UserHistory
 * @see User
 */
public class UserDefinition
    extends AbstractIdentifiableModel
{
    public static final Property<UserDefinition, String> AUTH_ID =
        Property.get( UserDefinition.class, String.class, "authId" );

    public static final Property<UserDefinition, UUID> USER_PASSWORD_ID =
        Property.get( UserDefinition.class, UUID.class, "userPasswordId" );

    /**
     * Both fields start null and stay null until set. The setters accept null.
     */
    private String authId;
    private UUID userPasswordId;

    /**
     * Create a new definition for a user, with a single Id value for the unique ID of the definition.
     *
     * @param id The unique ID for the user definition.
     */
    public UserDefinition( final UUID id )
    {
        // The ID identifies the definition. Who the user is comes from the matching UserHistory.
        super( id, "" );
    }

    public final String getAuthId()
    {
        return authId;
    }

    public final void setAuthId( final String authId )
    {
        if( !equals( this.authId, authId ) )
        {
            final String temp = this.authId;
            this.authId = authId;
            firePropertyChange( AUTH_ID, temp, this.authId );
        }
    }

    public final UUID getUserPasswordId()
    {
        return userPasswordId;
    }

    public final void setUserPasswordId( final UUID userPasswordId )
    {
        // Fires USER_PASSWORD_ID only when the value differs, passing both the old and the new
        // UUID.
        if( !equals( this.userPasswordId, userPasswordId ) )
        {
            final UUID temp = this.userPasswordId;
            this.userPasswordId = userPasswordId;
            firePropertyChange( USER_PASSWORD_ID, temp, this.userPasswordId );
        }
    }
}
