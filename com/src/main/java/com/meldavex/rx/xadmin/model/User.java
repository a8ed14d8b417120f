/*
 * Joins a user's definition and history, each held through a model reference, into one
 * identifiable model whose id is the definition reference's id. At construction, the user's name,
 * ACL, read-only and deleted properties are connected to the same-named properties of the
 * definition object and copied from it at once. Sessions are a separate mutable list that this
 * class only stores and returns.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.ModelReferenceHolder;
import com.meldavex.rx.xmanager.model.session.SessionStatus;
import com.jgoodies.binding.beans.PropertyConnector;

/**
 * A user represents one user in the application.  A user consists of the following components:
 * a user definition, and a user history.
 */
public class User
    extends AbstractIdentifiableModel
{
    @SkipPropertyCheck
    public static final Property<User, UserDefinition> DEFINITION =
        Property.get( User.class, UserDefinition.class, "definition" );

    @SkipPropertyCheck
    public static final Property<User, UserHistory> HISTORY =
        Property.get( User.class, UserHistory.class, "history" );

    public static final Property<User, MutableList<SessionStatus>> SESSIONS =
        Property.get( User.class, MutableList.class, "sessions" );

    private final ModelReferenceHolder<UserDefinition> definition;
    private final ModelReferenceHolder<UserHistory> history;

    /**
     * Unlike NodeInstance, which derives its sessions from a reference list, this class holds the
     * session objects directly.
     */
    private final MutableList<SessionStatus> sessions = new MutableIdentityArrayList<>( "User.sessions" );

    /**
     * Create a new user.
     *
     * @param definition The definition for this user.
     * @param history    The history for this user.
     */
    public User( final ModelReference<UserDefinition> definition, final ModelReference<UserHistory> history )
    {
        // The id comes from the definition reference, so a User and its UserDefinition share one
        // id.
        super( definition.getId() );

        this.definition = ModelReferenceHolder.create( this, null, DEFINITION, definition );
        this.history = ModelReferenceHolder.create( this, null, HISTORY, history );

        // connect the user to its definition with property connectors
        PropertyConnector.connect( definition.getReferent(), NAME.getName(), this, NAME.getName() )
            .updateProperty2();

        // Like the NAME connection above and the two below, JGoodies PropertyConnector keeps the
        // two named properties in sync, and updateProperty2 copies the definition's current value
        // onto this User right away. The connection binds the object getReferent returned at this
        // moment.
        PropertyConnector.connect( definition.getReferent(), ACL.getName(), this, ACL.getName() )
            .updateProperty2();

        PropertyConnector.connect( definition.getReferent(), READONLY.getName(), this, READONLY.getName() )
            .updateProperty2();

        PropertyConnector.connect( definition.getReferent(), DELETED.getName(), this, DELETED.getName() )
            .updateProperty2();
    }

    public final ModelReference<UserDefinition> getDefinitionRef()
    {
        // This returns the reference itself, while getDefinition and getHistory go through their
        // holders to resolve the referent on each call.
        return definition.getReference();
    }

    public final UserDefinition getDefinition()
    {
        return definition.getReferent();
    }

    public final UserHistory getHistory()
    {
        return history.getReferent();
    }

    public final MutableList<SessionStatus> getSessions()
    {
        return sessions;
    }
}
