package com.meldavex.rx.identifiable.status;

import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.service.node.xconnector.ClientConnectorLocation;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * ClientConnectorStatusBean encapsulates client connector server status information
 */
public class ClientConnectorStatusBean extends StatusBean {

    /**
     * The Client Connector server location
     */
    private ClientConnectorLocation location;

    /**
     * User this status bean is associated with
     */
    private DefinitionRefElement user;

    /**
     * Node this status bean is associated with
     */
    private DefinitionRefElement node;

    /**
     * Session for this client connector
     */
    private DefinitionRefElement session;

    /**
     * Number of Clients connected to this client connector.
     */
    private int clientCount;

    /**
     * Client connection bitmap compression enable/disable flag
     */
    private boolean compressionEnabled;

    /**
     * The list is never replaced, so the getter always returns this same non-null list.
     */
    @NotNull
    private final List<DisplayAddress> displayAddresses = new ArrayList<>();

    /**
     * @return The client connector server location
     */
    public ClientConnectorLocation getLocation() {
        return location;
    }

    /**
     * Sets this client connector server location
     *
     * @param location - ClientConnector server location
     */
    public void setLocation(ClientConnectorLocation location) {
        this.location = location;
    }

    /**
     * @return DefinitionRefElement - User this client connector is associated with
     */
    public DefinitionRefElement getUser() {
        return user;
    }

    /**
     * Sets the user associated with this client connector
     *
     * @param aDefinitionRefElement
     */
    public void setUser(DefinitionRefElement aDefinitionRefElement) {
        user = aDefinitionRefElement;
    }

    /**
     * @return Returns the service node
     */
    public DefinitionRefElement getNode() {
        return node;
    }

    /**
     * Sets this client connector's assigned node
     *
     * @param location - This client connector's node
     */
    public void setNode(DefinitionRefElement location) {
        this.node = location;
    }


    /**
     * @return Returns this client connectors session
     */
    public DefinitionRefElement getSession() {
        return session;
    }

    /**
     * Sets the session for this client connector
     *
     * @param session
     */
    public void setSession(DefinitionRefElement session) {
        this.session = session;
    }

    /**
     * Number of clients connected to the server.
     *
     * @return number of clients connected to the client connector
     */
    public int getClientCount() {
        return clientCount;
    }

    /**
     * Sets the number of clients connected to this client connector
     *
     * @param clientCount
     */
    public void setClientCount(int clientCount) {
        this.clientCount = clientCount;
    }

    /**
     * @return <code>true</code> -bitmap compression is enabled, <code>false</code> - compression
     *         disabled
     */
    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    /**
     * Sets the compression flag for this client connector
     *
     * @param compressionEnabled set <code>true</code> to enable bitmap compression,
     *                           <code>false</code> otherwise
     */
    public void setCompressionEnabled(boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }

    @NotNull
    public List<DisplayAddress> getDisplayAddresses() {
        // Returns the live list. Callers add addresses through it, and changes alter equals and
        // hashCode, so mutate it only while the bean is not a key in a hash-based collection.
        return displayAddresses;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }

        @SuppressWarnings({"ObjectEquality"}) final ClientConnectorStatusBean that = (ClientConnectorStatusBean) obj;
        //noinspection SimplifiableIfStatement
        if (clientCount != that.clientCount) {
            return false;
        }
        if (compressionEnabled != that.compressionEnabled) {
            return false;
        }
        if (!displayAddresses.equals(that.displayAddresses)) {
            return false;
        }
        if (location != null ? !location.equals(that.location) : that.location != null) {
            return false;
        }
        if (node != null ? !node.equals(that.node) : that.node != null) {
            return false;
        }
        if (session != null ? !session.equals(that.session) : that.session != null) {
            return false;
        }

        return !(user != null ? !user.equals(that.user) : that.user != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (node != null ? node.hashCode() : 0);
        result = 31 * result + (session != null ? session.hashCode() : 0);
        result = 31 * result + clientCount;
        result = 31 * result + (compressionEnabled ? 1 : 0);
        result = 31 * result + displayAddresses.hashCode();
        return result;
    }
}
