package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.util.Date;
import java.util.UUID;

/**
 * A UserHistory entry records data about a user, which may change and identifies who the user is.
 *
 * @see UserDefinition
 * @see User
 */
public class UserHistory
    extends AbstractIdentifiableModel
{
    public static final Property<UserHistory, Date> LAST_LOGON_DATE =
        Property.get( UserHistory.class, Date.class, "lastLogonDate" );

    /**
     * Final, so the key UserHistoryByUserId indexes this entry under never changes.
     */
    private final UUID userId;
    private Date lastLogonDate;

    /**
     * Create a new history entry for a user.  This tracks information relevant to identifying the user.
     *
     * @param id     The unique ID of the history entry.
     * @param userId The unique ID of the user this history represents.
     */
    public UserHistory( final UUID id, final UUID userId )
    {
        super( id, "" );

        this.userId = userId;
        // Defaults to the construction time until a logon date is set.
        lastLogonDate = new Date();
    }

    public UUID getUserId()
    {
        return userId;
    }

    /**
     * Returns the stored Date object itself. Mutating it changes this entry without any
     * LAST_LOGON_DATE event.
     */
    public final Date getLastLogonDate()
    {
        return lastLogonDate;
    }

    public final void setLastLogonDate( final Date lastLogonDate )
    {
        if( !equals( this.lastLogonDate, lastLogonDate ) )
        {
            final Date temp = this.lastLogonDate;
            this.lastLogonDate = lastLogonDate;
            firePropertyChange( LAST_LOGON_DATE, temp, this.lastLogonDate );
        }
    }
}
