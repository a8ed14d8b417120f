/*
 * A model bean for one client connector instance, holding its location, host, client count,
 * compression flag and protocol listeners, plus references to a node and a session status. Each
 * plain setter changes its field and then fires a property change, and does nothing when the new
 * value equals the current one, so listeners see only real changes. The node and session are held
 * through ModelReferenceHolder objects bound to the NODE and SESSION properties, so the referenced
 * objects are reached through getNode and getSession. Equality and hash cover all of this state,
 * not just the inherited id.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.service.node.xconnector.ClientConnectorLocation;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xadmin.model.NodeInstance;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.host.Host;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.ModelReferenceHolder;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClientConnectorInstance extends AbstractIdentifiableModel
{
    public static final Property<ClientConnectorInstance,ClientConnectorLocation> LOCATION =
        Property.get(ClientConnectorInstance.class,ClientConnectorLocation.class,"location");
    public static final Property<ClientConnectorInstance,Host> HOST =
        Property.get(ClientConnectorInstance.class,Host.class,"host");
    @SkipPropertyCheck
    public static final Property<ClientConnectorInstance,NodeInstance> NODE =
        Property.get(ClientConnectorInstance.class,NodeInstance.class,"node");
    @SkipPropertyCheck
    public static final Property<ClientConnectorInstance,SessionStatus> SESSION =
        Property.get(ClientConnectorInstance.class,SessionStatus.class,"session");
    public static final Property<ClientConnectorInstance,Integer> CLIENT_COUNT =
        Property.get(ClientConnectorInstance.class,Integer.class,"clientCount");
    public static final Property<ClientConnectorInstance,Boolean> COMPRESSION_ENABLED =
        Property.get(ClientConnectorInstance.class,Boolean.class,"compressionEnabled");
    /**
     * The raw MutableList class is passed here because a Class object cannot carry the
     * ProtocolListener type argument.
     */
    public static final Property<ClientConnectorInstance,MutableList<ProtocolListener>> PROTOCOL_LISTENERS =
        Property.get(ClientConnectorInstance.class,MutableList.class,"protocolListeners");

    @Nullable
    private ClientConnectorLocation location;
    @NotNull
    private final Host host;
    /**
     * Starts with a null reference, and is created with this bean and the NODE property, so
     * reference changes are tied to that property.
     */
    @NotNull
    private final ModelReferenceHolder<NodeInstance> node = ModelReferenceHolder.create(this,null,NODE);
    @NotNull
    private final ModelReferenceHolder<SessionStatus> session = ModelReferenceHolder.create(this,null,SESSION);
    private int clientCount;
    private boolean compressionEnabled;
    @NotNull
    private final MutableList<ProtocolListener> protocolListeners =
        new MutableIdentityArrayList<ProtocolListener>("ClientConnectorInstance.protocolListeners");

    public ClientConnectorInstance(UUID id,TaskExecutors executors)
    {
        super(id);
        // Each instance builds its own Host from the executors passed in, and that Host is never
        // replaced, so HOST has no setter.
        host = new Host(executors);
    }

    @Nullable
    public final ClientConnectorLocation getLocation()
    {
        return location;
    }

    public final void setLocation(@Nullable ClientConnectorLocation location)
    {
        if (!equals(this.location,location))
        {
            // The old value is captured before the field is overwritten so the event can carry
            // both the previous and the new location.
            ClientConnectorLocation oldLocation = this.location;
            this.location = location;
            firePropertyChange(LOCATION,oldLocation,this.location);
        }
    }

    @NotNull
    public final Host getHost()
    {
        return host;
    }

    public final int getClientCount()
    {
        return clientCount;
    }

    public final void setClientCount(int clientCount)
    {
        // Comparing first keeps a set to the current count from firing; for example, setting 3
        // when the count is already 3 fires nothing.
        if (this.clientCount != clientCount)
        {
            int temp = this.clientCount;
            this.clientCount = clientCount;
            firePropertyChange(CLIENT_COUNT,temp,this.clientCount);
        }
    }

    public final boolean isCompressionEnabled()
    {
        return compressionEnabled;
    }

    public final void setCompressionEnabled(boolean compressionEnabled)
    {
        if (this.compressionEnabled != compressionEnabled)
        {
            boolean temp = this.compressionEnabled;
            this.compressionEnabled = compressionEnabled;
            firePropertyChange(COMPRESSION_ENABLED,temp,this.compressionEnabled);
        }
    }

    public final ModelReference<NodeInstance> getNodeRef()
    {
        return node.getReference();
    }

    /**
     * Goes through the holder rather than a field, so any notification for NODE comes from the
     * holder.
     */
    public final void setNodeRef(ModelReference<NodeInstance> ref)
    {
        node.setReference(ref);
    }

    public final NodeInstance getNode()
    {
        // Gives the referent resolved by the holder; the reference and the object it points to are
        // read separately through getNodeRef and getNode.
        return node.getReferent();
    }

    public final ModelReference<SessionStatus> getSessionRef()
    {
        return session.getReference();
    }

    public final void setSessionRef(ModelReference<SessionStatus> ref)
    {
        session.setReference(ref);
    }

    public final SessionStatus getSession()
    {
        return session.getReferent();
    }

    public final MutableList<ProtocolListener> getProtocolListeners()
    {
        return protocolListeners;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        // Exact class match, so a subclass instance never equals a plain ClientConnectorInstance
        // even with the same state.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        ClientConnectorInstance that = (ClientConnectorInstance) obj;

        return clientCount == that.clientCount
            && compressionEnabled == that.compressionEnabled
            && host.equals(that.host)
            && node.equals(that.node)
            && protocolListeners.equals(that.protocolListeners)
            && session.equals(that.session)
            && (location != null ? location.equals(that.location) : that.location == null);
    }

    @Override
    public int hashCode()
    {
        // Mixes every field used in equals into the inherited hash with the usual multiplier of
        // 31, so equal instances get equal hashes. The hash changes whenever any of these mutable
        // fields changes.
        int result = super.hashCode();
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + host.hashCode();
        result = 31 * result + node.hashCode();
        result = 31 * result + session.hashCode();
        result = 31 * result + clientCount;
        result = 31 * result + (compressionEnabled ? 1 : 0);
        result = 31 * result + protocolListeners.hashCode();
        return result;
    }
}
