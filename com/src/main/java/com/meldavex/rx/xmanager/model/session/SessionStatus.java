/*
 * Holds the observable runtime status of one session and keeps its derived properties in step with
 * their sources. Each Property constant names a bean property, and each setter fires a change
 * event only when the value really changes. Client connectors and joined servers are kept as
 * mutable lists of references, filtered to valid references and mirrored into lists of referents.
 * Client count is pushed into clientCount by a PropertyConnector, and server count is computed
 * from the joined servers. A location change sets the node name, a server-count or controlling-id
 * change re-applies input enabling, and a peer sharing address also sets the sharing URL.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.FilteredBeanList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.service.domain.address.PeerDomainAddress;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.host.Host;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.ModelReferenceHolder;
import com.meldavex.rx.xmanager.model.reference.NamedReference;
import com.meldavex.rx.xmanager.model.reference.ReferentFactory;
import com.meldavex.rx.xmanager.model.reference.ValidModelReferenceFilter;
import com.jgoodies.binding.beans.PropertyConnector;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionStatus extends AbstractIdentifiableModel
{
    /**
     * Descriptors for the bean properties; firePropertyChange takes them, and the constructor
     * passes CLIENT_COUNT.getName() and LOCATION.getName() as property names to the connector and
     * the listener registration.
     */
    public static final Property<SessionStatus, SessionLocation> LOCATION = Property.get(SessionStatus.class, SessionLocation.class, "location");
    public static final Property<SessionStatus, Host> HOST = Property.get(SessionStatus.class, Host.class, "host");
    public static final Property<SessionStatus, ModelReference<UserDefinition>> OWNER = Property.get(SessionStatus.class, ModelReference.class, "owner");
    public static final Property<SessionStatus, SessionState> STATE = Property.get(SessionStatus.class, SessionState.class, "state");
    public static final Property<SessionStatus, Long> LAST_STATE_CHANGE_TIME = Property.get(SessionStatus.class, Long.class, "lastStateChangeTime");
    public static final Property<SessionStatus, Long> START_TIME = Property.get(SessionStatus.class, Long.class, "startTime");
    public static final Property<SessionStatus, ModelReference> ROUTER_LOCATION = Property.get(SessionStatus.class, ModelReference.class, "routerLocation");
    public static final Property<SessionStatus, Integer> CLIENT_COUNT = Property.get(SessionStatus.class, Integer.class, "clientCount");
    /**
     * SERVER_COUNT has a getter but no setter and no backing int field; its value is read from the
     * serverCount expression.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<SessionStatus, Integer> SERVER_COUNT = Property.get(SessionStatus.class, Integer.class, "serverCount");
    public static final Property<SessionStatus, ObservableList<ClientConnectorInstance>> CLIENT_CONNECTORS = Property.get(SessionStatus.class, ObservableList.class, "clientConnectors");
    public static final Property<SessionStatus, ObservableList<ServerInstance>> JOINED_SERVERS = Property.get(SessionStatus.class, ObservableList.class, "joinedServers");
    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<SessionStatus, UUID> CONTROLLING_SERVER_ID = Property.get(SessionStatus.class, UUID.class, "controllingServerId");
    public static final Property<SessionStatus, Boolean> TRACING = Property.get(SessionStatus.class, Boolean.class, "tracing");
    public static final Property<SessionStatus, String> TRACE_LOCATION = Property.get(SessionStatus.class, String.class, "traceLocation");
    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<SessionStatus, PeerDomainAddress> PEER_SHARING_ADDRESS = Property.get(SessionStatus.class, PeerDomainAddress.class, "peerSharingAddress");
    public static final Property<SessionStatus, String> PEER_SHARING_URL = Property.get(SessionStatus.class, String.class, "peerSharingURL");
    public static final Property<SessionStatus, MutableList<UUID>> ALLOWED_USER_IDS = Property.get(SessionStatus.class, MutableList.class, "allowedUserIds");
    public static final Property<SessionStatus, Boolean> FOCUS_GRAB_ALLOWED = Property.get(SessionStatus.class, Boolean.class, "focusGrabAllowed");
    public static final Property<SessionStatus, SessionDefinition> SESSION_DEFINITION = Property.get(SessionStatus.class, SessionDefinition.class, "sessionDefinition");
    /**
     * No field or setter is named after this property or SESSION_PROPERTIES; both are read through
     * the sessionProperties holder, which is created with these two descriptors.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<SessionStatus, ModelReference<SessionProperties>> SESSION_PROPERTIES_REF = Property.get(SessionStatus.class, ModelReference.class, "sessionPropertiesRef");
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<SessionStatus, SessionProperties> SESSION_PROPERTIES = Property.get(SessionStatus.class, SessionProperties.class, "sessionProperties");

    /**
     * Derived from location by LocationListener; it starts as the empty string.
     */
    public static final Property<SessionStatus, String> NODE_NAME = Property.get(SessionStatus.class, String.class, "nodeName");

    /**
     * Each assignment through setLocation fires LOCATION, which LocationListener uses to recompute
     * nodeName.
     */
    private SessionLocation location;

    private PeerDomainAddress peerSharingAddress;

    /**
     * Created once per status from the executors passed to the constructor and never replaced.
     */
    @NotNull private final Host host;
    private ModelReference<UserDefinition> owner;
    private SessionState state;
    private long lastStateChangeTime;
    private long startTime;
    private ModelReference routerLocation;

    /**
     * The mutable source list; clientConnectors is a view built on it and is left out of equals
     * and hashCode, which compare these references instead.
     */
    @NotNull private final MutableList<ModelReference<ClientConnectorInstance>> clientConnectorRefs;
    @OmitFromEqualsAndHashCode
    @NotNull private final ObservableList<ClientConnectorInstance> clientConnectors;

    /**
     * Source list for joinedServers; changes in its size reach serverCount, the SERVER_COUNT event
     * and the input-enabling pass.
     */
    @NotNull private final MutableList<ModelReference<ServerInstance>> joinedServerRefs;
    @OmitFromEqualsAndHashCode
    @NotNull private final ObservableList<ServerInstance> joinedServers;

    private UUID controllingServerId;
    private SessionDefinition sessionDefinition;
    /**
     * Computes a value over clientConnectors; the connector made in the constructor copies that
     * value into clientCount.
     */
    @NotNull private final ClientCount clientCountAccumulator;
    private int clientCount;
    /**
     * Size of joinedServers as a live expression; getServerCount reads it and its listener fires
     * SERVER_COUNT.
     */
    @NotNull private final Value<Integer> serverCount;
    private boolean tracing;
    private String traceLocation;
    private String peerSharingURL;
    @NotNull private final MutableList<UUID> allowedUserIds;
    private boolean focusGrabAllowed;
    /**
     * Owns both the reference and its referent for the two session-properties descriptors, so the
     * getter and setter below only delegate to it.
     */
    @OmitFromEqualsAndHashCode
    @NotNull private final ModelReferenceHolder<SessionProperties> sessionProperties;

    private String nodeName;

    /**
     * Kept in a final field so that the listener registered through WeakPropertyChangeListener
     * stays referenced by this object for its whole lifetime.
     */
    @OmitFromEqualsAndHashCode
    @NotNull private final PropertyChangeListener locationListener;

    public SessionStatus(final UUID id, final TaskExecutors executors)
    {
        super(id);

        host = new Host(executors);

        //Initial state
        owner = new NamedReference<>();
        // A new status starts as SHUTDOWN with an empty owner reference; other scalar fields keep
        // Java defaults (0, false, null).
        state = SessionState.SHUTDOWN;
        clientConnectorRefs = new MutableIdentityArrayList<>("SessionStatus.clientConnectorRefs");
        // Only references accepted by ValidModelReferenceFilter reach the mirrored list, so
        // clientConnectors can be shorter than clientConnectorRefs.
        final ObservableList<ModelReference<ClientConnectorInstance>> filteredClientConnectorRefs = FilteredBeanList.create(clientConnectorRefs, new ValidModelReferenceFilter());
        // Each remaining reference is turned into its referent by ReferentFactory; this list is
        // the one the accumulator and callers read.
        clientConnectors = MirroredList.create(filteredClientConnectorRefs, new ReferentFactory());
        clientCountAccumulator = new ClientCount(clientConnectors);
        // updateProperty2 copies the accumulator's current value into clientCount at once, so the
        // count is in step before any list change occurs.
        PropertyConnector.connect(clientCountAccumulator, "value", this, CLIENT_COUNT.getName()).updateProperty2();

        joinedServerRefs = new MutableIdentityArrayList<>("SessionStatus.joinedServerRefs");
        final ObservableList<ModelReference<ServerInstance>> filteredJoinedServerRefs = FilteredBeanList.create(joinedServerRefs, new ValidModelReferenceFilter());
        joinedServers = MirroredList.create(filteredJoinedServerRefs, new ReferentFactory());
        // serverCount must exist before its listener is added, and joinedServers before
        // serverCount, which is why these steps run in this order.
        serverCount = Expression.size(joinedServers);
        // Every change in size fires SERVER_COUNT and then re-applies input enabling, so a server
        // that joins gets input enabled only if it is the controlling one.
        serverCount.addValueChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                //Make sure to fire server count because SERVER_COUNT has no backing field
                firePropertyChange(SERVER_COUNT, evt.getOldValue(), evt.getNewValue());

                //Might have a new server -- check for controlling server
                updateControllingServer();
            }
        });

        allowedUserIds = new MutableArrayList<>("SessionStatus:allowedUserIds");

        // Passing this with both descriptors lets the holder fire the reference and referent
        // changes on this bean.
        sessionProperties = ModelReferenceHolder.create(this, SESSION_PROPERTIES_REF, SESSION_PROPERTIES);

        // Matches the fallback LocationListener uses for a null location, so the name reads the
        // same before and after the location is cleared.
        nodeName = "";
        locationListener = new LocationListener();
        // Only LOCATION events reach the listener; since it is not called here, nodeName stays
        // empty until the first setLocation with a new value.
        WeakPropertyChangeListener.add(this, LOCATION.getName(), locationListener);
    }

    /**
     * Reads the field rather than the event's new value; setLocation assigns the field before
     * firing, so both agree.
     */
    private class LocationListener implements PropertyChangeListener
    {

        @Override
        public void propertyChange(final PropertyChangeEvent evt)
        {
            //Propagate the node name with the location
            setNodeName(location != null ? location.getNodeLocation().getNodeName() : "");
        }
    }

    public final SessionLocation getLocation()
    {
        return location;
    }

    public final void setLocation(final SessionLocation location)
    {
        // Same pattern as the other object setters: compare with the two-argument equals, keep the
        // old value, assign, then fire, so listeners see the new value through the getter.
        if (!equals(this.location, location))
        {
            final SessionLocation temp = this.location;
            this.location = location;
            firePropertyChange(LOCATION, temp, this.location);
        }
    }

    public final String getNodeName()
    {
        return nodeName;
    }

    /**
     * Public, so a direct value holds only until the next location change, when LocationListener
     * overwrites it.
     */
    public final void setNodeName(final String nodeName)
    {
        if (!equals(this.nodeName, nodeName))
        {
            final String temp = this.nodeName;
            this.nodeName = nodeName;
            firePropertyChange(NODE_NAME, temp, this.nodeName);
        }
    }


    @NotNull
    public final Host getHost()
    {
        return host;
    }

    public final ModelReference<UserDefinition> getOwner()
    {
        return owner;
    }

    public final void setOwner(final ModelReference<UserDefinition> owner)
    {
        if (!equals(this.owner, owner))
        {
            final ModelReference<UserDefinition> temp = this.owner;
            this.owner = owner;
            firePropertyChange(OWNER, temp, this.owner);
        }
    }

    public final long getLastStateChangeTime()
    {
        return lastStateChangeTime;
    }

    public final void setLastStateChangeTime(final long lastStateChangeTime)
    {
        if (this.lastStateChangeTime != lastStateChangeTime)
        {
            final long temp = this.lastStateChangeTime;
            this.lastStateChangeTime = lastStateChangeTime;
            firePropertyChange(LAST_STATE_CHANGE_TIME, temp, this.lastStateChangeTime);
        }
    }

    public final SessionState getState()
    {
        return state;
    }

    public final void setState(final SessionState state)
    {
        // Compares by reference, unlike the equals-based object setters.
        if (this.state != state)
        {
            final SessionState temp = this.state;
            this.state = state;
            firePropertyChange(STATE, temp, this.state);
        }
    }

    public final long getStartTime()
    {
        return startTime;
    }

    public final void setStartTime(final long startTime)
    {
        if (this.startTime != startTime)
        {
            final long temp = this.startTime;
            this.startTime = startTime;
            firePropertyChange(START_TIME, temp, this.startTime);
        }
    }

    public final ModelReference getRouterLocation()
    {
        return routerLocation;
    }

    public final void setRouterLocation(final ModelReference routerLocation)
    {
        if (!equals(this.routerLocation, routerLocation))
        {
            final ModelReference temp = this.routerLocation;
            this.routerLocation = routerLocation;
            firePropertyChange(ROUTER_LOCATION, temp, this.routerLocation);
        }
    }

    /**
     * The list to edit; adding or removing references here updates clientConnectors and, through
     * the accumulator, clientCount.
     */
    @NotNull
    public final MutableList<ModelReference<ClientConnectorInstance>> getClientConnectorRefs()
    {
        return clientConnectorRefs;
    }

    /**
     * A derived view of the valid connector references, not an editable list.
     */
    @NotNull
    public final ObservableList<ClientConnectorInstance> getClientConnectors()
    {
        return clientConnectors;
    }

    @NotNull
    public final MutableList<ModelReference<ServerInstance>> getJoinedServerRefs()
    {
        return joinedServerRefs;
    }

    @NotNull
    public final ObservableList<ServerInstance> getJoinedServers()
    {
        return joinedServers;
    }

    public final int getClientCount()
    {
        return clientCount;
    }

    /**
     * The PropertyConnector calls this when the accumulator's value changes; a direct call changes
     * the field and fires CLIENT_COUNT like any other setter.
     */
    public final void setClientCount(final int clientCount)
    {
        if (this.clientCount != clientCount)
        {
            final int temp = this.clientCount;
            this.clientCount = clientCount;
            firePropertyChange(CLIENT_COUNT, temp, this.clientCount);
        }
    }

    public final int getServerCount()
    {
        // Unboxes the expression's current value; there is no stored count to go stale.
        return serverCount.getValue();
    }

    public final int getScreenCount()
    {
        // Requires sessionDefinition to be set; the count is the number of screen settings it
        // holds.
        return sessionDefinition.getScreenSettings().size();
    }

    public final SessionDefinition getSessionDefinition()
    {
        return sessionDefinition;
    }

    public final void setSessionDefinition(final SessionDefinition sessionDefinition)
    {
        if (!equals(this.sessionDefinition, sessionDefinition))
        {
            final SessionDefinition temp = this.sessionDefinition;
            this.sessionDefinition = sessionDefinition;
            firePropertyChange(SESSION_DEFINITION, temp, this.sessionDefinition);
        }
    }

    public final UUID getControllingServerId()
    {
        return controllingServerId;
    }

    public final void setControllingServerId(final UUID controllingServerId)
    {
        if (!equals(this.controllingServerId, controllingServerId))
        {
            final UUID temp = this.controllingServerId;
            this.controllingServerId = controllingServerId;
            firePropertyChange(CONTROLLING_SERVER_ID, temp, this.controllingServerId);

            // Runs after the event so the servers' input flags follow the new id even when the
            // server list has not changed.
            updateControllingServer();
        }
    }

    /**
     * Enables input on exactly the server whose id equals controllingServerId and disables it on
     * the rest; for example with servers A and B joined and the id set to B's, A gets false and B
     * gets true.
     */
    private void updateControllingServer()
    {
        for (ServerInstance server : joinedServers)
        {
            //Only allow input for the controlling server
            server.setInputEnabled(equals(server.getId(), controllingServerId));
        }
    }

    public final boolean isTracing()
    {
        return tracing;
    }

    public final void setTracing(final boolean tracing)
    {
        if (this.tracing != tracing)
        {
            final boolean temp = this.tracing;
            this.tracing = tracing;
            firePropertyChange(TRACING, temp, this.tracing);
        }
    }

    public final String getTraceLocation()
    {
        return traceLocation;
    }

    public final void setTraceLocation(final String traceLocation)
    {
        if (!equals(this.traceLocation, traceLocation))
        {
            final String temp = this.traceLocation;
            this.traceLocation = traceLocation;
            firePropertyChange(TRACE_LOCATION, temp, this.traceLocation);
        }
    }

    @Nullable
    public final PeerDomainAddress getPeerSharingAddress()
    {
        return peerSharingAddress;
    }

    /**
     * The URL has no setter of its own; it is derived here from the address's toString, or null
     * when the address is null.
     */
    public final void setPeerSharingAddress(final PeerDomainAddress peerSharingAddress)
    {
        if (!equals(this.peerSharingAddress, peerSharingAddress))
        {
            final PeerDomainAddress oldAddress = this.peerSharingAddress;
            this.peerSharingAddress = peerSharingAddress;

            // Both fields are assigned before either event fires, so a listener for either
            // property sees a consistent address and URL pair.
            final String oldURL = peerSharingURL;
            peerSharingURL = peerSharingAddress != null ? peerSharingAddress.toString() : null;
            firePropertyChange(PEER_SHARING_ADDRESS, oldAddress, this.peerSharingAddress);
            firePropertyChange(PEER_SHARING_URL, oldURL, this.peerSharingURL);
        }
    }

    public final String getPeerSharingURL()
    {
        return peerSharingURL;
    }

    @NotNull
    public final MutableList<UUID> getAllowedUserIds()
    {
        return allowedUserIds;
    }

    public final boolean isFocusGrabAllowed()
    {
        return focusGrabAllowed;
    }

    public final void setFocusGrabAllowed(final boolean focusGrabAllowed)
    {
        if (this.focusGrabAllowed != focusGrabAllowed)
        {
            final boolean temp = this.focusGrabAllowed;
            this.focusGrabAllowed = focusGrabAllowed;
            firePropertyChange(FOCUS_GRAB_ALLOWED, temp, this.focusGrabAllowed);
        }
    }

    public final ModelReference<SessionProperties> getSessionPropertiesRef()
    {
        // Delegates to the holder; the getter, the setter and getSessionProperties below all read
        // or write the same holder.
        return sessionProperties.getReference();
    }

    public final void setSessionPropertiesRef(final ModelReference<SessionProperties> sessionPropertiesRef)
    {
        sessionProperties.setReference(sessionPropertiesRef);
    }

    public final SessionProperties getSessionProperties()
    {
        // Returns the holder's referent for the current reference; there is no setter, so it
        // changes only through setSessionPropertiesRef.
        return sessionProperties.getReferent();
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Requires the exact same class, so an instance of a subclass never equals an instance of
        // this class.
        if ((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }
        if (!super.equals(obj))
        {
            return false;
        }

        final SessionStatus that = (SessionStatus) obj;

        if (clientCount != that.clientCount)
        {
            return false;
        }
        if (focusGrabAllowed != that.focusGrabAllowed)
        {
            return false;
        }
        if (lastStateChangeTime != that.lastStateChangeTime)
        {
            return false;
        }
        if (startTime != that.startTime)
        {
            return false;
        }
        if (tracing != that.tracing)
        {
            return false;
        }
        if (state != that.state)
        {
            return false;
        }
        // The derived counts are compared by value, while the mirrored lists themselves are left
        // out and only the reference lists are compared.
        if (!clientCountAccumulator.getValue().equals(that.clientCountAccumulator.getValue()))
        {
            return false;
        }
        if (!serverCount.getValue().equals(that.serverCount.getValue()))
        {
            return false;
        }
        if (location != null ? !location.equals(that.location) : that.location != null)
        {
            return false;
        }
        if (peerSharingAddress != null ? !peerSharingAddress.equals(that.peerSharingAddress) : that.peerSharingAddress != null)
        {
            return false;
        }
        if (!host.equals(that.host))
        {
            return false;
        }
        if (!allowedUserIds.equals(that.allowedUserIds))
        {
            return false;
        }
        if (!clientConnectorRefs.equals(that.clientConnectorRefs))
        {
            return false;
        }
        if (controllingServerId != null ? !controllingServerId.equals(that.controllingServerId) : that.controllingServerId != null)
        {
            return false;
        }
        if (!joinedServerRefs.equals(that.joinedServerRefs))
        {
            return false;
        }
        if (owner != null ? !owner.equals(that.owner) : that.owner != null)
        {
            return false;
        }
        if (peerSharingURL != null ? !peerSharingURL.equals(that.peerSharingURL) : that.peerSharingURL != null)
        {
            return false;
        }
        if (routerLocation != null ? !routerLocation.equals(that.routerLocation) : that.routerLocation != null)
        {
            return false;
        }
        if (traceLocation != null ? !traceLocation.equals(that.traceLocation) : that.traceLocation != null)
        {
            return false;
        }

        if (nodeName != null ? !nodeName.equals(that.nodeName) : that.nodeName != null)
        {
            return false;
        }

        if (sessionDefinition != null ? !sessionDefinition.equals(that.sessionDefinition) : that.sessionDefinition != null)
        {
            return false;
        }

        return true;
    }


    @SuppressWarnings({"ControlFlowStatementWithoutBraces", "RedundantIfStatement", "NonFinalFieldReferenceInEquals"})
    @Override
    public int hashCode()
    {
        // Hashes the same fields equals compares; since all of them are mutable, the hash changes
        // whenever the status does.
        int result = super.hashCode();
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (peerSharingAddress != null ? peerSharingAddress.hashCode() : 0);
        result = 31 * result + host.hashCode();
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        // Folds the 64-bit value into 32 bits; for example 0x100000002 XOR 0x1 gives 0x100000003,
        // which truncates to 3.
        result = 31 * result + (int) (lastStateChangeTime ^ (lastStateChangeTime >>> 32));
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (routerLocation != null ? routerLocation.hashCode() : 0);
        result = 31 * result + clientConnectorRefs.hashCode();
        result = 31 * result + joinedServerRefs.hashCode();
        result = 31 * result + (controllingServerId != null ? controllingServerId.hashCode() : 0);
        result = 31 * result + (sessionDefinition != null ? sessionDefinition.hashCode() : 0);
        // The accumulator value and clientCount are both mixed in; the connector keeps them equal,
        // so the count contributes twice.
        result = 31 * result + (clientCountAccumulator.getValue());
        result = 31 * result + clientCount;
        // Unboxes the live expression, so the hash follows the current size of joinedServers.
        result = 31 * result + serverCount.getValue();
        result = 31 * result + (tracing ? 1 : 0);
        result = 31 * result + (peerSharingURL != null ? peerSharingURL.hashCode() : 0);
        result = 31 * result + allowedUserIds.hashCode();
        result = 31 * result + (focusGrabAllowed ? 1 : 0);
        result = 31 * result + (traceLocation != null ? traceLocation.hashCode() : 0);
        result = 31 * result + (nodeName != null ? nodeName.hashCode() : 0);
        return result;
    }
}
