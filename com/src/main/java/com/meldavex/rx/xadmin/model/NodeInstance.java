/*
 * Models one running node process: its state, load, memory use, OS type and process id, the
 * sessions and client connectors on it, and the id of a NodeDefinition it may match. Scalar
 * setters write only on a real change and then fire a change for the matching Property with the
 * old and new values. The two collections are kept as reference lists that callers edit. Each list
 * is passed through a filter that keeps only valid references and is then mirrored into a list of
 * the referred models, so getSessions and getConnectors follow edits to getSessionRefs and
 * getConnectorRefs without separate upkeep.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.FilteredBeanList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.ReferentFactory;
import com.meldavex.rx.xmanager.model.reference.ValidModelReferenceFilter;
import com.meldavex.rx.xmanager.model.session.ClientConnectorInstance;
import com.meldavex.rx.xmanager.model.session.SessionStatus;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A node instance is a process which implements Storm services.  An instance
 * contains load and active sessions.  A NodeInstance may or may not have a
 * corresponding NodeDefinition.
 */
public class NodeInstance
    extends AbstractIdentifiableModel
{
    public static final Property<NodeInstance, NodeState> STATE =
        Property.get( NodeInstance.class, NodeState.class, "state" );

    public static final Property<NodeInstance, Integer> LOAD =
        Property.get( NodeInstance.class, Integer.class, "load" );

    public static final Property<NodeInstance, Long> MEMORY_USE =
        Property.get( NodeInstance.class, Long.class, "memoryUse" );

    public static final Property<NodeInstance, Integer> MEMORY_USE_PCT =
        Property.get( NodeInstance.class, Integer.class, "memoryUsePct" );

    public static final Property<NodeInstance, String> OS_TYPE =
        Property.get( NodeInstance.class, String.class, "osType" );

    public static final Property<NodeInstance, Integer> PROCESS_ID =
        Property.get( NodeInstance.class, Integer.class, "processID" );

    /**
     * The Property is built from the raw ObservableList.class because a class literal cannot carry
     * an element type; the element type comes from the field's declared generic type.
     */
    public static final Property<NodeInstance, ObservableList<SessionStatus>> SESSIONS =
        Property.get( NodeInstance.class, ObservableList.class, "sessions" );

    public static final Property<NodeInstance, ObservableList<ClientConnectorInstance>> CONNECTORS =
        Property.get( NodeInstance.class, ObservableList.class, "connectors" );

    /**
     * This is fixed at construction and has no setter, so linking to a different definition means
     * creating a new instance.
     */
    private final UUID nodeDefinitionId;

    private NodeState state;
    private int load;
    private long memoryUse;
    private int memoryUsePct;

    private String osType;
    private int processID;

    /**
     * A list of SessionStatus references backing the <code>sessions</code> list.
     */
    private final MutableList<ModelReference<SessionStatus>> sessionRefs;
    /**
     * This is a derived view built in the constructor from sessionRefs through the filter and
     * mirror; it is not assigned or edited anywhere else in this class.
     */
    private final ObservableList<SessionStatus> sessions;

    /**
     * A list of ClientConnectorInstance references backing the <code>connectors</code> list.
     */
    private final MutableList<ModelReference<ClientConnectorInstance>> connectorRefs;
    private final ObservableList<ClientConnectorInstance> connectors;

    /**
     * Create a new NodeInstance.
     *
     * @param id               The unique ID of the NodeInstance.
     * @param nodeDefinitionId The unique ID of the corresponding NodeDefinition, if one exists
     */
    public NodeInstance( final UUID id, final UUID nodeDefinitionId )
    {
        super( id );

        this.nodeDefinitionId = nodeDefinitionId;

        // A new instance starts OFFLINE, with zero load and process id and an empty OS type;
        // memoryUse and memoryUsePct are not set here and keep Java's default of 0.
        state = NodeState.OFFLINE;
        load = 0;
        osType = "";
        processID = 0;

        // This list is the source of the session chain, so it must be created before the filter
        // and the mirror are built on top of it.
        sessionRefs = new MutableIdentityArrayList<>( "NodeInstance.sessionRefs" );

        //only valid references are mirrored into the sessions list
        final ObservableList<ModelReference<SessionStatus>> filteredSessionRefs =
            FilteredBeanList.create( sessionRefs, new ValidModelReferenceFilter() );

        // Maps each reference that passes the filter to the model it refers to, which gives the
        // mirrored list its SessionStatus element type.
        final MirroredElementFactory<ModelReference<SessionStatus>, SessionStatus> sessionReferentFactory =
            new ReferentFactory();

        // The chain runs sessionRefs, then valid references only, then their referents. An invalid
        // reference in sessionRefs has no entry here, so the two lists can differ in size; three
        // references with one invalid give two sessions.
        sessions =
            MirroredList.create( filteredSessionRefs,
                                 sessionReferentFactory );

        // The connector chain is built the same way as the session chain, with its own filter and
        // factory instances, so the two chains share no objects.
        connectorRefs = new MutableIdentityArrayList<>( "NodeInstance.connectorRefs" );

        //only valid references are mirrored into the connectors list
        final ObservableList<ModelReference<ClientConnectorInstance>> filteredConnectorRefs =
            FilteredBeanList.create( connectorRefs, new ValidModelReferenceFilter() );

        final MirroredElementFactory<ModelReference<ClientConnectorInstance>, ClientConnectorInstance> connectorReferentFactory =
            new ReferentFactory();

        connectors =
            MirroredList.create( filteredConnectorRefs,
                                 connectorReferentFactory );
    }

    public final UUID getNodeDefinitionId()
    {
        return nodeDefinitionId;
    }

    public final String getOsType()
    {
        return osType;
    }

    /**
     * This setter accepts null even though the constructor starts from an empty string, so
     * getOsType can return null after null is set.
     */
    public final void setOsType( @Nullable final String osType )
    {
        if( !equals( this.osType, osType ) )
        {
            final String temp = this.osType;
            this.osType = osType;
            firePropertyChange( OS_TYPE, temp, this.osType );
        }
    }

    public final int getProcessID()
    {
        return processID;
    }

    public final void setProcessID( final int processID )
    {
        if( this.processID != processID )
        {
            final int temp = this.processID;
            this.processID = processID;
            firePropertyChange( PROCESS_ID, temp, this.processID );
        }
    }

    public final int getLoad()
    {
        return load;
    }

    public final void setLoad( final int load )
    {
        if( this.load != load )
        {
            final int temp = this.load;
            this.load = load;
            firePropertyChange( LOAD, temp, this.load );
        }
    }

    public final long getMemoryUse()
    {
        return memoryUse;
    }

    public final void setMemoryUse( final long memoryUse )
    {
        if( this.memoryUse != memoryUse )
        {
            final long temp = this.memoryUse;
            this.memoryUse = memoryUse;
            firePropertyChange( MEMORY_USE, temp, this.memoryUse );
        }
    }

    public final int getMemoryUsePct()
    {
        return memoryUsePct;
    }

    public final void setMemoryUsePct( final int memoryUsePct )
    {
        if( this.memoryUsePct != memoryUsePct )
        {
            final int temp = this.memoryUsePct;
            this.memoryUsePct = memoryUsePct;
            firePropertyChange( MEMORY_USE_PCT, temp, this.memoryUsePct );
        }
    }

    public final NodeState getState()
    {
        return state;
    }

    public final void setState( final NodeState state )
    {
        // Enum constants are singletons, so != is an exact test for a change of state.
        if( this.state != state )
        {
            final NodeState temp = this.state;
            this.state = state;
            firePropertyChange( STATE, temp, this.state );
        }
    }

    /**
     * Returns the list of current session references.
     *
     * @return the list of current session references.
     */
    public final MutableList<ModelReference<SessionStatus>> getSessionRefs()
    {
        // This returns the live source of the sessions chain; adding or removing references here
        // is how the list from getSessions changes.
        return sessionRefs;
    }

    public final ObservableList<SessionStatus> getSessions()
    {
        return sessions;
    }

    /**
     * Returns the list of current connector references.
     *
     * @return the list of current connector references.
     */
    public final MutableList<ModelReference<ClientConnectorInstance>> getConnectorRefs()
    {
        // This returns the live source of the connectors chain; edits here show up in
        // getConnectors after filtering for validity.
        return connectorRefs;
    }

    public final ObservableList<ClientConnectorInstance> getConnectors()
    {
        return connectors;
    }
}
