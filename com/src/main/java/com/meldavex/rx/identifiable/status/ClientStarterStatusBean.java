/*
 * Carries the status of one client start as a mutable bean, on top of the id and ACL of
 * StatusBean. Plain setters fill it field by field. The commands are kept in the bean's own list,
 * so the caller's list can change later without touching the bean. Equality and hashing cover
 * every field together with the StatusBean fields, so any changed value, including a later start
 * time, gives a different bean.
 */
package com.meldavex.rx.identifiable.status;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Exposes the status of a client being started: where it runs, for which session, the client
 * definition it comes from, the host, the connection type, the commands and the start time.
 */
public class ClientStarterStatusBean extends StatusBean {

    private ClientStarterLocation location;

    private UUID sessionDefinitionId;

    private UUID sessionInstanceId;

    private DefinitionRefElement clientDefinitionRef;

    private ConnectionType connectionType;

    private String host;

    /**
     * Starts as an empty list, so getCommands never returns null before setCommands is called. A
     * null argument to setCommands throws from the ArrayList copy constructor.
     */
    private List<String> commands = new ArrayList<>();

    /**
     * The start time in domain time, in milliseconds.
     */
    private long startTime;

    public ClientStarterLocation getLocation() {
        return location;
    }

    public void setLocation(ClientStarterLocation location) {
        this.location = location;
    }

    public UUID getSessionDefinitionId() {
        return sessionDefinitionId;
    }

    public void setSessionDefinitionId(UUID sessionDefinitionId) {
        this.sessionDefinitionId = sessionDefinitionId;
    }

    public UUID getSessionInstanceId() {
        return sessionInstanceId;
    }

    public void setSessionInstanceId(UUID sessionInstanceId) {
        this.sessionInstanceId = sessionInstanceId;
    }

    public DefinitionRefElement getClientDefinitionRef() {
        return clientDefinitionRef;
    }

    public void setClientDefinitionRef(DefinitionRefElement clientDefinitionRef) {
        this.clientDefinitionRef = clientDefinitionRef;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Returns the live list, so changes made through it alter this bean and its hash.
     */
    public List<String> getCommands() {
        return commands;
    }

    /**
     * Keeps a copy, so later changes to the given list do not reach the bean.
     */
    public void setCommands(List<String> commands) {
        this.commands = new ArrayList<>(commands);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ClientStarterStatusBean that = (ClientStarterStatusBean) o;

        if (startTime != that.startTime) return false;
        if (location != null ? !location.equals(that.location) : that.location != null) return false;
        if (sessionDefinitionId != null ? !sessionDefinitionId.equals(that.sessionDefinitionId) : that.sessionDefinitionId != null) return false;
        if (sessionInstanceId != null ? !sessionInstanceId.equals(that.sessionInstanceId) : that.sessionInstanceId != null) return false;
        if (clientDefinitionRef != null ? !clientDefinitionRef.equals(that.clientDefinitionRef) : that.clientDefinitionRef != null) return false;
        // The connection type is compared by identity, not with equals.
        if (connectionType != that.connectionType) return false;
        if (host != null ? !host.equals(that.host) : that.host != null) return false;
        // The command lists are compared element by element and in order. Neither list is null
        // here, because the field starts empty and setCommands always stores a new list.
        return commands.equals(that.commands);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (sessionDefinitionId != null ? sessionDefinitionId.hashCode() : 0);
        result = 31 * result + (sessionInstanceId != null ? sessionInstanceId.hashCode() : 0);
        result = 31 * result + (clientDefinitionRef != null ? clientDefinitionRef.hashCode() : 0);
        result = 31 * result + (connectionType != null ? connectionType.hashCode() : 0);
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + commands.hashCode();
        // Folds the 64-bit time into an int. For startTime = 2^32 + 5, startTime >>> 32 is 1, the
        // XOR gives 2^32 + 4, and the cast keeps the low 32 bits, which is 4.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        return result;
    }
}
