/*
 * Holds the fixed settings a client starter reads: definition and instance ids, a title, a host
 * and the remoteWMCharset. Subclasses supply the connection type and may override getInitialHost
 * and clear. Equality and hashing use all five fields.
 */
package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.identifiable.definition.ConnectionType;

import java.io.Serializable;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public abstract class ClientStarterConfig implements Serializable {
    @NotNull
    private final UUID definitionId;
    @NotNull
    private final UUID instanceId;
    @NotNull
    private final String title;
    @NotNull
    private final String host;
    @NotNull
    private final String remoteWMCharset;

    protected ClientStarterConfig(@NotNull UUID definitionId, @NotNull UUID instanceId, @NotNull String title, @NotNull String host,
                                  @NotNull String remoteWMCharset) {
        this.definitionId = definitionId;
        this.instanceId = instanceId;
        this.title = title;
        // Only the host is trimmed, so getHost, equals and hashCode all use the trimmed text; for
        // example, " a " and "a" give equal configs.
        this.host = host.trim();
        this.remoteWMCharset = remoteWMCharset;
    }

    @NotNull
    public UUID getDefinitionId() {
        return definitionId;
    }

    @NotNull
    public UUID getInstanceId() {
        return instanceId;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public String getHost() {
        return host;
    }

    /**
     * Defaults to the trimmed host; a subclass may override it to give a different address to
     * resolve first.
     */
    public String getInitialHost() {
        return getHost();
    }

    @NotNull
    public String getRemoteWMCharset() {
        return remoteWMCharset;
    }

    public abstract ConnectionType getConnectionType();

    /**
     * Does nothing here; ClientStarter.execute calls it in a finally block after every run, so
     * subclasses can drop what they hold.
     */
    public void clear() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof keeps two different subclasses unequal
        // even when all their fields match.
        if (o == null || getClass() != o.getClass()) return false;

        ClientStarterConfig that = (ClientStarterConfig)o;

        return definitionId.equals(that.definitionId) && host.equals(that.host) &&
               instanceId.equals(that.instanceId) && remoteWMCharset.equals(that.remoteWMCharset) && title.equals(that.title);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, combined in a fixed order with multiplier 31, so
        // equal configs hash equally.
        int result = definitionId.hashCode();
        result = 31 * result + instanceId.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + host.hashCode();
        result = 31 * result + remoteWMCharset.hashCode();
        return result;
    }
}
